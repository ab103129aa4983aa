// Stand-in for the Mobile Ads SDK's MobileAds: initialisation and request configuration.
package com.google.android.gms.ads;

import android.content.Context;

import f1.b_2;
import f1.c_2;
import z0.s_2;

public final class MobileAds {
    /** Initialises the SDK and tells the listener it is done. */
    public static void a(Context context, c_2 listener) {
        listener.a(new b_2());
    }

    /** Sets the request configuration; the stand-in ads do not use it. */
    public static void b(s_2 configuration) {
    }
}
