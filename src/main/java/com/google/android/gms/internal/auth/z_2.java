package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

public final class z_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a2.b_2.H(parcel);
        // A field absent from the parcel keeps its default: 0 or null.
        int intValue = 0;
        String stringValue = null;
        // Reads field by field up to the end offset; ids other than 1 and 2 are skipped.
        while (parcel.dataPosition() < end) {
            int header = a2.b_2.z(parcel);
            int fieldId = a2.b_2.v(header);
            if (fieldId == 1) {
                intValue = a2.b_2.B(parcel, header);
            } else if (fieldId != 2) {
                a2.b_2.G(parcel, header);
            } else {
                stringValue = a2.b_2.p(parcel, header);
            }
        }
        a2.b_2.u(parcel, end);
        return new y_2(intValue, stringValue);
    }

    @Override
    public final Object[] newArray(int i) {
        return new y_2[i];
    }
}
