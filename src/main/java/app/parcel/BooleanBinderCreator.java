package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import util.ParcelReader;

/**
 * Helper class that re-creates {@link BooleanBinderParcel} instances from stored parcel contents.
 */
public final class BooleanBinderCreator implements Parcelable.Creator {
    /**
     * Reads the flag (field 1) and the binder (field 2), skipping any other field.
     */
    @Override
    public final Object createFromParcel(Parcel source) {
        // The returned value is the position where this object's fields end, and fields are read
        // until the parcel reaches it.
        int end = ParcelReader.readHeader(source);

        boolean enabled = false; // default to false on parcel read
        IBinder binder = null; // stays null if field 2 is absent
        // Fields may arrive in any order. If an id repeats, the last value read wins.
        while (source.dataPosition() < end) {
            int nextField = ParcelReader.readFieldHeader(source);
            switch (ParcelReader.getFieldId(nextField)) {
                case 1: {
                    enabled = ParcelReader.readBoolean(source, nextField);
                    break;
                }
                case 2: {
                    binder = ParcelReader.readBinder(source, nextField);
                    break;
                }
                // Skipping unknown ids lets parcels that carry extra fields still be read.
                default: {
                    ParcelReader.skipUnknownField(source, nextField);
                }
            }
        }

        ParcelReader.checkEnd(source, end);
        return new BooleanBinderParcel(enabled, binder);
    }

    /**
     * Creates a new typed array
     *
     * @param size the length of the array to create
     *
     * @return the newly created array instance with the specified size and
     *         generic array type.
     */
    @Override
    public final Object[] newArray(int size) {
        return new BooleanBinderParcel[size];
    }
}
