// Stand-in for the Mobile Ads SDK's AdView: a plain View that reports a loaded ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads a banner: the listener hears at once that it loaded. */
    public void loadAd(AdRequest request) {
        if (listener != null) listener.onAdLoaded();
    }
}
