// Stand-in for the Mobile Ads SDK's RewardItem; the callers read nothing from it.
package u1;

public final class b_2 {
}
