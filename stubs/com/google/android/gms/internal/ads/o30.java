// Stand-in for the stub class of p30: turns a binder into a p30.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public final class o30 {
    /** The binder's own p30 when it is local, else a p30 that wraps it. */
    public static p30 H5(IBinder binder) {
        IInterface local = binder.queryLocalInterface(p30.class.getName());
        return (local instanceof p30) ? (p30) local : () -> binder;
    }
}
