// Stand-in for the Mobile Ads SDK's LoadAdError; the stand-in ads always load.
package z0;

public class l_2 extends b_2 {
    public l_2(String message) {
        super(message);
    }
}
