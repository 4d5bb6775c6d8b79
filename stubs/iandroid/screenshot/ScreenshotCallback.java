// Stand-in for the interface to the maker's status-bar app (another program): where a
// screenshot is answered.
package iandroid.screenshot;

import android.os.RemoteException;

public interface ScreenshotCallback {

    /**
     * result is null when no screenshot could be taken.
     */
    void onResult(BitmapParcel result) throws RemoteException;
}
