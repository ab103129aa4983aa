package app.parcel;

import com.google.android.gms.internal.ads.s20;

/**
 * Listener that receives an {@link s20} instance.
 */
public interface CompleteCallback {
    /**
     * Called with an {@link s20} instance.
     *
     * @param valueSet the {@link s20} instance
     */
    void onComplete(s20 valueSet);
}
