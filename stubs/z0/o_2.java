// Stand-in for the Mobile Ads SDK's OnUserEarnedRewardListener.
package z0;

import u1.b_2;

public interface o_2 {
    void a(b_2 rewardItem);
}
