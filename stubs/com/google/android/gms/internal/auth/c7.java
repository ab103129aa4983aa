// Stand-in for the flags implementation behind z6: a fixed value and both switches off.
package com.google.android.gms.internal.auth;

public final class c7 implements a7 {
    private final y6 value = new y6();

    @Override
    public y6 zza() {
        return value;
    }

    @Override
    public boolean zzb() {
        return false;
    }

    @Override
    public boolean zzc() {
        return false;
    }
}
