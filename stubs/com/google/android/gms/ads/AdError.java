// Stand-in for the Mobile Ads SDK's AdError; the stand-in ads never fail to show.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
