package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import util.ParcelReader;

/**
 * Helper class that re-creates {@link InterfaceBinderParcel} instances from stored parcel contents.
 */
public final class InterfaceBinderCreator implements Parcelable.Creator {
    /**
     * Reads the flag (field 1) and the two binders (fields 2 and 3), skipping any other field.
     */
    @Override
    public final Object createFromParcel(Parcel source) {
        // The returned position marks where this object's fields end, and the loop reads fields
        // until it is reached.
        int end = ParcelReader.readHeader(source);

        boolean enabled = false; // default to false on parcel read
        IBinder proxy = null, callback = null; // each stays null if its field is absent
        // Fields may arrive in any order. A repeated id keeps the last value.
        while (source.dataPosition() < end) {
            int nextField = ParcelReader.readFieldHeader(source);
            switch (ParcelReader.getFieldId(nextField)) {
                case 1: {
                    enabled = ParcelReader.readBoolean(source, nextField);
                    break;
                }
                case 2: {
                    // This is kept as a raw binder, and the parcel constructor turns it into the
                    // interface.
                    proxy = ParcelReader.readBinder(source, nextField);
                    break;
                }
                case 3: {
                    callback = ParcelReader.readBinder(source, nextField);
                    break;
                }
                // Unknown ids are skipped, so parcels with extra fields still load.
                default: {
                    ParcelReader.skipUnknownField(source, nextField);
                }
            }
        }

        ParcelReader.checkEnd(source, end);
        return new InterfaceBinderParcel(enabled, proxy, callback);
    }

    /**
     * Creates a new typed array
     *
     * @param size the length of the array to create
     * @return the newly created array instance with the specified size and
     * generic array type.
     */
    @Override
    public final Object[] newArray(int size) {
        return new InterfaceBinderParcel[size];
    }
}
