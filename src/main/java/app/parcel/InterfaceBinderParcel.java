package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.o30;
import com.google.android.gms.internal.ads.p30;

import binder.BinderInterface;
import binder.BinderInterfaceProxy;
import util.ParcelWriter;
import util.ParcelableBase;

/**
 * Parcelable options holding a flag, a {@link BinderInterface} and an optional binder
 * that is exposed as a {@link p30}.
 */
@Deprecated
public final class InterfaceBinderParcel extends ParcelableBase {
    /**
     * Android looks this field up by name. Field ids 1 to 3 written below must match the cases in
     * InterfaceBinderCreator.
     */
    public static final Parcelable.Creator<InterfaceBinderParcel> CREATOR = new InterfaceBinderCreator();

    /**
     * Flag written as field 1 of the parcel.
     */
    private final boolean enabled;

    /**
     * Interface created from the binder of field 2, or null if there was none.
     */
    private final BinderInterface proxy;

    /**
     * Binder written as field 3 of the parcel, wrapped as a {@link p30} on request.
     */
    private final IBinder binder;

    /**
     * Default initialization of the parcel.
     *
     * @param enabled  the flag value.
     * @param proxy    the binder that is turned into a {@link BinderInterface}, may be null.
     * @param callback the binder that is wrapped as a {@link p30}, may be null.
     */
    InterfaceBinderParcel(boolean enabled,
                          IBinder proxy,
                          IBinder callback) {
        this.enabled = enabled;
        // The binder is converted once here, so getProxy returns the same interface on every call.
        // A null binder stays null.
        this.proxy = (proxy == null) ? null : BinderInterfaceProxy.asInterface(proxy);
        this.binder = callback;
    }

    /**
     * Get the flag value.
     *
     * @return true or false representing the enabled state.
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Returns the interface created from the binder of field 2, or null.
     */
    public final BinderInterface getProxy() {
        return this.proxy;
    }

    /**
     * Returns the binder of field 3 wrapped as a {@link p30}.
     *
     * @return {@link p30} wrapper of the binder, or null if there is no binder.
     */
    public final p30 getCallback() {
        return (this.binder == null) ? null : o30.H5(this.binder);
    }

    @Override
    public final void writeToParcel(Parcel destination,
                                    int flags) {
        // All fields go between beginHeader and finishHeader, which receives the position
        // beginHeader returned.
        int writePosition = ParcelWriter.beginHeader(destination);
        ParcelWriter.writeBoolean(destination, 1, this.enabled);
        // Only the interface is kept, so field 2 is written from its binder. A null interface
        // writes a null binder.
        ParcelWriter.writeBinder(destination, 2, (this.proxy == null) ? null : this.proxy.asBinder(), false);
        ParcelWriter.writeBinder(destination, 3, this.binder, false);
        ParcelWriter.finishHeader(destination, writePosition);
    }
}
