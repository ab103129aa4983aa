// Stand-in for a Guava-style Supplier as the Play services flags use it.
package com.google.android.gms.internal.auth;

public interface p2_2 {
    Object zza();
}
