// Stand-in for the Mobile Ads SDK's RewardedAdLoadCallback.
package u1;

import z0.l_2;

public abstract class d_2 {
    /** The ad failed to load. */
    public void a(l_2 loadAdError) {
    }

    /** The ad loaded. */
    public void b(c_2 ad) {
    }
}
