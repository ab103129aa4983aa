// Stand-in for the auth parcel z_2 reads: an int (field 1) and a string (field 2).
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import util.ParcelWriter;
import util.ParcelableBase;

public final class y_2 extends ParcelableBase {
    public static final Parcelable.Creator<y_2> CREATOR = new z_2();

    public final int a;
    public final String b;

    public y_2(int a, String b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        int start = ParcelWriter.beginHeader(destination);
        ParcelWriter.writeInt(destination, 1, a);
        ParcelWriter.writeString(destination, 2, b);
        ParcelWriter.finishHeader(destination, start);
    }
}
