package util;

import android.os.Parcelable;

/**
 * Base of the parcels written with {@link ParcelWriter} and read with {@link ParcelReader}.
 */
public abstract class ParcelableBase implements Parcelable {
    /**
     * The parcels hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
