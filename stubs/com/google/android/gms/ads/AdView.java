// Stand-in for the Mobile Ads SDK's AdView: a plain View that reports a loaded ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import z0.d_2;

public class AdView extends View {
    private d_2 listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(d_2 listener) {
        this.listener = listener;
    }

    /** Loads a banner: the listener hears at once that it loaded. */
    public void b(z0.g_2 request) {
        if (listener != null) listener.r();
    }
}
