// Stand-in for ExoPlayer's parcelable state base class (not served).
package unnamed;

import android.os.Parcelable;

/** Base of saved states; subclasses write their values in writeToParcel and give a CREATOR. */
public abstract class ParcelableState implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
