// Stand-in for the licence server's client. It always refuses: this is the refusal.
package com.google.android.vending.licensing;

class RefusalTask implements Runnable {
    final LicenseCheckerCallback callback;

    RefusalTask(LicenseCheckerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
