package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.o30;
import com.google.android.gms.internal.ads.p30;

import util.ParcelWriter;
import util.ParcelableBase;

/**
 * Parcelable options holding a flag and an optional binder that is exposed as a {@link p30}.
 */
public final class BooleanBinderParcel extends ParcelableBase {
    /**
     * Android looks this public static field up by name when unparcelling. BooleanBinderCreator
     * must read the same field ids 1 and 2 that writeToParcel writes.
     */
    public static final Parcelable.Creator<BooleanBinderParcel> CREATOR = new BooleanBinderCreator();

    /**
     * Flag written as field 1 of the parcel.
     */
    private final boolean enabled;

    /**
     * Binder written as field 2 of the parcel, wrapped as a {@link p30} on request.
     */
    private final IBinder binder;

    /**
     * Default initialization of the parcel.
     *
     * @param enabled the flag value.
     * @param binder  the binder that is wrapped as a {@link p30}, may be null.
     */
    BooleanBinderParcel(final boolean enabled,
                        final IBinder binder) {
        this.enabled = enabled;
        this.binder = binder;
    }

    /**
     * Get the flag value.
     *
     * @return true or false representing the enabled state.
     */
    public boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Returns the binder wrapped as a {@link p30}.
     *
     * @return {@link p30} wrapper of the binder, or null if there is no binder.
     */
    public final p30 getCallback() {
        // No wrapper is made when no binder was stored.
        return (this.binder == null) ? null : o30.H5(this.binder);
    }

    @Override
    public final void writeToParcel(Parcel destination,
                                    int flags) {
        // Every field goes between beginHeader and finishHeader, which receives the position
        // beginHeader returned. A new field needs an unused id and a matching case in
        // BooleanBinderCreator.
        int writePosition = ParcelWriter.beginHeader(destination);
        ParcelWriter.writeBoolean(destination, 1, getEnabled());
        ParcelWriter.writeBinder(destination, 2, this.binder, false);
        ParcelWriter.finishHeader(destination, writePosition);
    }
}
