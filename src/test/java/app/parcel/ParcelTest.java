/*
 * Round-trip tests for BooleanBinderParcel and InterfaceBinderParcel through their CREATORs.
 * roundTrip writes an object to a fresh Parcel, rewinds it and reads it back. The second test
 * builds raw parcels with ParcelWriter to check that unknown fields are skipped and that a wrong
 * magic number or a short size makes reading throw IllegalStateException.
 */
package app.parcel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /** Writes the object to a parcel and reads it back through the creator. */
    private static <T> T roundTrip(Parcelable object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound to read from the start.
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        // Returns the parcel to the pool; the object read from it is returned after this call.
        parcel.recycle();
        return read;
    }

    /** Both parcels come back through CREATOR with their flag and binders; null binders stay null. */
    @Test
    public void parcelsRoundTrip() {
        IBinder a = new Binder();
        IBinder b = new Binder();
        // assertSame checks that the very Binder written, not an equal one, comes back from
        // getCallback within the same process.
        BooleanBinderParcel withBinder = roundTrip(new BooleanBinderParcel(true, a), BooleanBinderParcel.CREATOR);
        assertTrue(withBinder.getEnabled());
        assertSame(a, withBinder.getCallback().asBinder());
        // A null binder comes back as a null callback rather than a proxy.
        BooleanBinderParcel empty = roundTrip(new BooleanBinderParcel(false, null), BooleanBinderParcel.CREATOR);
        assertFalse(empty.getEnabled());
        assertNull(empty.getCallback());

        InterfaceBinderParcel both = roundTrip(new InterfaceBinderParcel(true, a, b), InterfaceBinderParcel.CREATOR);
        assertTrue(both.isEnabled());
        assertSame(a, both.getProxy().asBinder());
        assertSame(b, both.getCallback().asBinder());
        InterfaceBinderParcel none = roundTrip(new InterfaceBinderParcel(false, null, null), InterfaceBinderParcel.CREATOR);
        assertFalse(none.isEnabled());
        assertNull(none.getProxy());
        assertNull(none.getCallback());
    }

    /** Format: an unknown field is skipped; a garbled header or a size that cuts a field short fails. */
    @Test
    public void unknownFieldsSkippedBadHeadersFail() {
        IBinder binder = new Binder();
        Parcel parcel = Parcel.obtain();
        // Hand-built object: beginHeader leaves a zero size that finishHeader fills in once the
        // fields are written.
        int start = ParcelWriter.beginHeader(parcel);
        // Field id 9 is not one the reader knows; it comes first so skipUnknownField must use its
        // size to reach the next field.
        ParcelWriter.writeBoolean(parcel, 9, false);
        ParcelWriter.writeBoolean(parcel, 1, true);
        // With writeNull false a non-null binder is still written; only a null one would be left
        // out.
        ParcelWriter.writeBinder(parcel, 2, binder, false);
        ParcelWriter.finishHeader(parcel, start);
        parcel.setDataPosition(0);
        BooleanBinderParcel read = BooleanBinderParcel.CREATOR.createFromParcel(parcel);
        assertTrue(read.getEnabled());
        assertSame(binder, read.getCallback().asBinder());

        Parcel garbled = Parcel.obtain();
        // 12345 is not ParcelWriter.MAGIC, so readHeader throws at once.
        garbled.writeInt(12345);
        garbled.writeInt(0);
        garbled.setDataPosition(0);
        assertThrows(IllegalStateException.class, () -> BooleanBinderParcel.CREATOR.createFromParcel(garbled));

        Parcel truncated = Parcel.obtain();
        start = ParcelWriter.beginHeader(truncated);
        ParcelWriter.writeBoolean(truncated, 1, true);
        truncated.setDataPosition(start - 4);
        // Overwrites the size just after the magic int: the object claims 4 bytes, while the
        // boolean field takes 12 (id, size and value ints). Reading that field therefore ends past
        // the position the header gives.
        truncated.writeInt(4);
        truncated.setDataPosition(0);
        // The fields run past the end the header gives, so reading throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> InterfaceBinderParcel.CREATOR.createFromParcel(truncated));
    }
}
