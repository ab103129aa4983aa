// Stand-in for the Mobile Ads SDK's InterstitialAd (obfuscated form): loads at once, shows as a real one reports.
package m1;

import android.app.Activity;
import android.content.Context;

import z0.g_2;
import z0.k_2;

public class a_2 {
    private k_2 callback;

    /** Loads an ad; the callback hears at once that it loaded. */
    public static void b(Context context, String adUnitId, g_2 request, b_2 loadCallback) {
        loadCallback.b(new a_2());
    }

    /** Sets the full-screen content callback. */
    public void c(k_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad: shown, impression, then dismissed. */
    public void e(Activity activity) {
        if (callback == null) return;
        callback.e();
        callback.d();
        callback.b();
    }
}
