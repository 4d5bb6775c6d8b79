// Stand-in for the interface to the maker's status-bar app (another program): a bitmap that
// crosses to it in a Parcel.
package iandroid.screenshot;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BitmapParcel implements Parcelable {
    public static final Parcelable.Creator<BitmapParcel> CREATOR = new BitmapParcelCreator();

    private final Bitmap bitmap;

    public BitmapParcel(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        bitmap.writeToParcel(dest, flags);
    }
}
