// Stand-in for the Mobile Ads SDK's InterstitialAdLoadCallback (obfuscated form).
package m1;

import z0.l_2;

public abstract class b_2 {
    /** The ad failed to load. */
    public void a(l_2 loadAdError) {
    }

    /** The ad loaded. */
    public void b(a_2 ad) {
    }
}
