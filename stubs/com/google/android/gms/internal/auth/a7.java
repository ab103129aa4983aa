// Stand-in for the flags interface that z6 reads.
package com.google.android.gms.internal.auth;

public interface a7 {
    y6 zza();

    boolean zzb();

    boolean zzc();
}
