// Stand-in for the Mobile Ads SDK's MobileAds: initialisation and request configuration.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    /** Initialises the SDK and tells the listener it is done. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    /** Sets the request configuration; the stand-in ads do not use it. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
