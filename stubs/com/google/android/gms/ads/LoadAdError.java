// Stand-in for the Mobile Ads SDK's LoadAdError; the stand-in ads always load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
