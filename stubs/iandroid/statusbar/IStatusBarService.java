// Stand-in for the interface to the maker's status-bar app (another program). Nothing here
// talks to that app; a connection hands over whatever binder it gets.
package iandroid.statusbar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import iandroid.screenshot.ScreenshotProvider;
import iandroid.system.action.ActionListener;

public interface IStatusBarService extends IInterface {
    String DESCRIPTOR = "iandroid.statusbar.IStatusBarService";

    /** Registers the client activity; the result is the token for unregisterClient. */
    int registerClient(String packageName, String className) throws RemoteException;

    /** Registers the client's flag; the result is the token for unregisterFlags. */
    int registerFlags(String packageName, String className, boolean flag) throws RemoteException;

    void unregisterClient(int token) throws RemoteException;

    void unregisterFlags(int token) throws RemoteException;

    void notifyAppLaunched(String packageName) throws RemoteException;

    void setScreenshotProvider(ScreenshotProvider provider) throws RemoteException;

    /** The listener of the status bar's action source: it hears which item was chosen. */
    void setActionListener(ActionListener listener) throws RemoteException;

    /**
     * Base of a service implementation living in this process.
     */
    public static abstract class Stub extends Binder implements IStatusBarService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The service behind the binder when it lives in this process, else null.
         */
        public static IStatusBarService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IStatusBarService ? (IStatusBarService) local : null;
        }
    }
}
