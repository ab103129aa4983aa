// Stand-in for the Mobile Ads SDK's InitializationStatus.
package f1;

public final class b_2 {
}
