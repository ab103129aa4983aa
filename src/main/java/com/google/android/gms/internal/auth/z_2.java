package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import util.ParcelReader;

/**
 * Rebuilds a y_2 from a parcel by reading fields until the header's end position. Field 1 is read
 * as an int and field 2 as a string, and other field ids are skipped. A field that is absent keeps
 * its default of 0 or null, and a field that repeats keeps its last value.
 */
public final class z_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        int intValue = 0;
        String stringValue = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                intValue = ParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                stringValue = ParcelReader.readString(parcel, header);
            }
        }
        // Checks that reading finished exactly at the end given by the header.
        ParcelReader.checkEnd(parcel, end);
        return new y_2(intValue, stringValue);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of the requested size with every slot null.
        return new y_2[i];
    }
}
