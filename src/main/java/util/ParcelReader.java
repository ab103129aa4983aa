package util;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Reads the objects that {@link ParcelWriter} writes. A field header is the field's id; the
 * field's size follows it and is read by the method that reads or skips the value.
 */
public class ParcelReader {

    /**
     * Reads an object header and returns the position where the object's fields end.
     *
     * @throws IllegalStateException if no object starts at the current position.
     */
    public static int readHeader(Parcel parcel) {
        int magic = parcel.readInt();
        if (magic != ParcelWriter.MAGIC) {
            throw new IllegalStateException("No object header at " + (parcel.dataPosition() - 4));
        }
        int size = parcel.readInt();
        return parcel.dataPosition() + size;
    }

    /**
     * Reads the header of the next field.
     */
    public static int readFieldHeader(Parcel parcel) {
        return parcel.readInt();
    }

    /**
     * Returns the id of the field with the given header.
     */
    public static int getFieldId(int header) {
        return header;
    }

    /**
     * Reads the value of a boolean field.
     */
    public static boolean readBoolean(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt() != 0;
    }

    /**
     * Reads the value of an int field.
     */
    public static int readInt(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt();
    }

    /**
     * Reads the value of a string field, possibly null.
     */
    public static String readString(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readString();
    }

    /**
     * Reads the value of a binder field, possibly null.
     */
    public static IBinder readBinder(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readStrongBinder();
    }

    /**
     * Moves past the value of a field whose id is not known.
     */
    public static void skipUnknownField(Parcel parcel, int header) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /**
     * Checks that the object's fields were read up to the position its header gave.
     *
     * @throws IllegalStateException if the current position is another one.
     */
    public static void checkEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new IllegalStateException("Object ended at " + parcel.dataPosition() + ", expected " + end);
        }
    }
}
