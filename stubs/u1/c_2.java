// Stand-in for the Mobile Ads SDK's RewardedAd: loads at once, shows as a real one reports.
package u1;

import android.app.Activity;
import android.content.Context;

import z0.g_2;
import z0.k_2;
import z0.o_2;

public class c_2 {
    private k_2 callback;

    /** Loads an ad; the callback hears at once that it loaded. */
    public static void b(Context context, String adUnitId, g_2 request, d_2 loadCallback) {
        loadCallback.b(new c_2());
    }

    /** Sets the full-screen content callback. */
    public void c(k_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad: shown, impression, the reward, then dismissed. */
    public void d(Activity activity, o_2 rewardListener) {
        if (callback != null) {
            callback.e();
            callback.d();
        }
        rewardListener.a(new b_2());
        if (callback != null) callback.b();
    }
}
