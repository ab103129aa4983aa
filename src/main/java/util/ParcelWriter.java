package util;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Writes an object as fields that {@link ParcelReader} reads back.
 *
 * An object is the int {@link #MAGIC}, the size in bytes of its fields, then the fields. A field
 * is its id, the size in bytes of its value, then the value, so a reader can skip it.
 */
public class ParcelWriter {
    /**
     * First int of every object.
     */
    static final int MAGIC = 0x4C4D4F42;

    /**
     * Writes the object header and returns the position where its fields start, to be passed to
     * {@link #finishHeader} once they are written.
     */
    public static int beginHeader(Parcel parcel) {
        parcel.writeInt(MAGIC);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Fills in the size of what was written since {@code start}, which must directly follow the
     * size int, and moves on to the end.
     */
    public static void finishHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * Writes the field header and returns the position where the value starts.
     */
    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Writes a boolean field.
     */
    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        int start = beginField(parcel, id);
        parcel.writeInt(value ? 1 : 0);
        finishHeader(parcel, start);
    }

    /**
     * Writes an int field.
     */
    public static void writeInt(Parcel parcel, int id, int value) {
        int start = beginField(parcel, id);
        parcel.writeInt(value);
        finishHeader(parcel, start);
    }

    /**
     * Writes a string field; a null string is written as null.
     */
    public static void writeString(Parcel parcel, int id, String value) {
        int start = beginField(parcel, id);
        parcel.writeString(value);
        finishHeader(parcel, start);
    }

    /**
     * Writes a binder field. A null binder is written only when {@code writeNull} is set;
     * otherwise the field is left out and the reader keeps its default.
     */
    public static void writeBinder(Parcel parcel, int id, IBinder binder, boolean writeNull) {
        if (binder == null && !writeNull) {
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeStrongBinder(binder);
        finishHeader(parcel, start);
    }
}
