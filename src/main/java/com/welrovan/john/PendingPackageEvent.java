/*
 * A queued package broadcast, holding its action and package name until PackageChangeReceiver
 * replays it.
 */
package com.welrovan.john;

class PendingPackageEvent {
    public String packageName;
    public String action;
    final PackageChangeReceiver receiver;

    PendingPackageEvent(PackageChangeReceiver packageChangeReceiver) {
        this.receiver = packageChangeReceiver;
    }
}
