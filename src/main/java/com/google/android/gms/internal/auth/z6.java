package com.google.android.gms.internal.auth;

/**
 * Holds one static shared instance whose p2_2 field is built from a new c7 by two t2_2 calls. The
 * static methods delegate through zza() to the resulting a7.
 */
public final class z6 implements p2_2 {
    private static final z6 g = new z6();
    private final p2_2 f;

    public z6() {
        p2_2 supplier = t2_2.b(new c7());
        this.f = t2_2.a(supplier);
    }

    public static y6 a() {
        return g.zza().zza();
    }

    public static boolean c() {
        return g.zza().zzb();
    }

    public static boolean d() {
        return g.zza().zzc();
    }

    @Override
    public final a7 zza() {
        // Casts whatever the wrapped supplier returns to a7.
        return (a7) this.f.zza();
    }
}
