/*
 * A parcelable state with no fields: writing stores nothing, and CREATOR returns a new empty
 * instance without reading the parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends ParcelableState {

  public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
    @Override
    public SavedState createFromParcel(Parcel in) {
      return new SavedState();
    }

    @Override
    public SavedState[] newArray(int size) {
      return new SavedState[size];
    }
  };

  // Holds no data, so nothing is written.
  @Override
  public void writeToParcel(Parcel dest, int flags) {}
}
