package binder;

import android.os.IBinder;
import android.os.IInterface;

/**
 * A {@link BinderInterface} that holds the binder of a remote object.
 */
public class BinderInterfaceProxy implements BinderInterface {
    /**
     * Name under which a local object registers the interface.
     */
    public static final String DESCRIPTOR = "binder.BinderInterface";

    private final IBinder remote;

    BinderInterfaceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Returns the local object behind the binder when it implements the interface, else a proxy
     * holding the binder.
     */
    public static BinderInterface asInterface(IBinder binder) {
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof BinderInterface) {
            return (BinderInterface) local;
        }
        return new BinderInterfaceProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
