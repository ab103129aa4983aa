// Stand-in for Guava-style Suppliers: a supplier of one value, and a memoizing supplier.
package com.google.android.gms.internal.auth;

public final class t2_2 {
    /** A supplier that hands out the first value the delegate gives, asking it only once. */
    public static p2_2 a(final p2_2 delegate) {
        return new p2_2() {
            private boolean done;
            private Object value;

            @Override
            public synchronized Object zza() {
                if (!done) {
                    value = delegate.zza();
                    done = true;
                }
                return value;
            }
        };
    }

    /** A supplier of the given value. */
    public static p2_2 b(final Object value) {
        return () -> value;
    }
}
