// Stand-in for an ads-internal type that the app.parcel callbacks receive.
package com.google.android.gms.internal.ads;

public interface s20 {
}
