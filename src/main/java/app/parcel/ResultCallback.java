package app.parcel;

import com.google.android.gms.internal.ads.s20;

/**
 * Listener that receives an {@link s20} together with a string.
 */
public interface ResultCallback {
    /**
     * Called with an {@link s20} and an accompanying string.
     *
     * @param callback    the {@link s20} instance.
     * @param eventSender the accompanying string.
     */
    void onResult(s20 callback,
                  String eventSender);
}
