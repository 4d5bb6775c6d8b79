// Stand-in for the interface to the maker's status-bar app (another program): reads a
// BitmapParcel back from a Parcel.
package iandroid.screenshot;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

class BitmapParcelCreator implements Parcelable.Creator<BitmapParcel> {

    @Override
    public BitmapParcel createFromParcel(Parcel source) {
        return new BitmapParcel(Bitmap.CREATOR.createFromParcel(source));
    }

    @Override
    public BitmapParcel[] newArray(int size) {
        return new BitmapParcel[size];
    }
}
