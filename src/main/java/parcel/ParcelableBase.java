package parcel;

import android.os.Parcelable;

/**
 * Base of the field-id parcels: subclasses write themselves with ParcelWriter and are read back by
 * their creator with ParcelReader.
 */
public abstract class ParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
