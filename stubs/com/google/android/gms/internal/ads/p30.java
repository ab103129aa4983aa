// Stand-in for an ads-internal binder interface that app.parcel hands out for a stored binder.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface p30 extends IInterface {
}
