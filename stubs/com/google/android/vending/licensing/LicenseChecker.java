// Stand-in for the licence server's client. It ALWAYS refuses: every check is answered with
// dontAllow(Policy.NOT_LICENSED), and no key, setting or date changes that.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Unlike the real checker, this constructor takes no Policy or key, and the context is
     * ignored.
     */
    public LicenseChecker(Context context) {
    }

    /**
     * Posts the refusal on the main thread.
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        handler.post(new RefusalTask(callback));
    }

    /**
     * Drops answers not yet delivered.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
