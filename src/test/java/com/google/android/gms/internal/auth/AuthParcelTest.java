package com.google.android.gms.internal.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthParcelTest {

    /** A message with one field, as the generated ones are. */
    static final class Msg extends b4_2<Msg, Builder> {
        static final Msg DEFAULT = new Msg();
        int value;

        @Override
        protected Object h(int method, Object arg0, Object arg1) {
            return method == 4 ? new Msg() : new Builder();
        }
    }

    static final class Builder extends z3_2<Msg, Builder> {
        Builder() {
            super(Msg.DEFAULT);
        }
    }

    private static Msg msg(int value) {
        Msg m = new Msg();
        m.value = value;
        return m;
    }

    /** z_2 reads back the int and string a y_2 writes, a null string staying null. */
    @Test
    public void creatorReadsParcel() {
        Parcel parcel = Parcel.obtain();
        new y_2(7, "scope").writeToParcel(parcel, 0);
        new y_2(0, null).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        y_2 first = y_2.CREATOR.createFromParcel(parcel);
        y_2 second = y_2.CREATOR.createFromParcel(parcel);
        assertEquals(7, first.a);
        assertEquals("scope", first.b);
        assertEquals(0, second.a);
        assertNull(second.b);
    }

    /** zzg hands out one instance until the builder changes; a later merge copies first; clone keeps the contents. */
    @Test
    public void builderCopiesBeforeChange() {
        Builder builder = new Builder();
        builder.g(msg(7));
        Msg built = builder.zzg();
        assertSame(built, builder.zzg());
        assertEquals(7, built.value);
        builder.g(msg(9));
        assertEquals(7, built.value);
        Msg rebuilt = builder.zzg();
        assertNotSame(built, rebuilt);
        assertEquals(9, rebuilt.value);
        assertEquals(9, ((Msg) builder.clone().zzg()).value);
        assertSame(Msg.DEFAULT, builder.zzh());
    }

    /** z6's static accessors read the one shared flags value. */
    @Test
    public void flagsAccessors() {
        assertSame(z6.a(), z6.a());
        assertFalse(z6.c());
        assertFalse(z6.d());
    }
}
