/*
 * Reacts to apps on removable storage becoming available or unavailable. Broadcasts that arrive
 * while the activity's app loader is set are queued in pendingEvents, and processPendingEvents
 * replays them later. After that the queue is null and events are handled on arrival. When apps
 * become available, packages with no icon are re-added inside one cache transaction, and cache
 * rows of icons still unavailable are dropped. When apps become unavailable, the package's icons
 * are greyed.
 */
package com.welrovan.john;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Iterator;
import java.util.Vector;

class ExternalAppsReceiver extends BroadcastReceiver {
    final LauncherActivity activity;
    /**
     * Holds PendingExternalEvent objects. It becomes null once processPendingEvents has run, which
     * switches onReceive to immediate handling.
     */
    private Vector pendingEvents = new Vector();

    ExternalAppsReceiver(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    /**
     * True when any non-callback icon of the package exists. As a side effect, the filter revives
     * icons of that package that were marked unavailable.
     */
    private boolean isAvailable(String packageName) {
        Boolean[] available = new Boolean[]{false};
        this.activity.core.forEachIcon(true, new ExternalAppFilter(this, packageName, available));
        return available[0];
    }

    private void markUnavailable(String packageName) {
        this.activity.core.forEachIcon(true, new ExternalAppRestoreFilter(this, packageName));
    }

    public void processPendingEvents() {
        Iterator it = this.pendingEvents.iterator();
        while (it.hasNext()) {
            PendingExternalEvent event = (PendingExternalEvent) it.next();
            handleEvent(event.action, event.packages);
        }
        // Call at most once, because the list is null afterwards.
        this.pendingEvents = null;
    }

    /**
     * Any action other than the available one is handled as unavailable.
     */
    private void handleEvent(String action, String[] packages) {
        if (action.equals("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE")) {
            this.activity.cache.beginTransaction();
            try {
                for (String packageName : packages) {
                    // Packages that have no icon are added as new installs, not as replacements.
                    if (!isAvailable(packageName)) {
                        this.activity.packageReceiver.addPackage(packageName, false);
                    }
                }
                // After re-adding, icons still flagged unavailable have their package rows removed
                // from the cache.
                this.activity.core.forEachIcon(true, new ExternalAppCheckFilter(this));
                this.activity.cache.setTransactionSuccessful();
            } finally {
                // The transaction is closed in finally, so an exception in the loop still ends it.
                this.activity.cache.endTransaction();
            }
            this.activity.updatePages();
            this.activity.refreshViews();
            return;
        }
        this.activity.handler.removeCallbacks(this.activity.timeoutRunnable);
        for (String packageName : packages) {
            markUnavailable(packageName);
        }
    }

    /**
     * Listens for apps on removable storage coming and going.
     */
    public void register() {
        IntentFilter filter = new IntentFilter("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
        filter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
        this.activity.registerReceiver(this, filter);
    }

    public void unregister() {
        try {
            this.activity.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered: the pages were never built
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] pkgList = intent.getStringArrayExtra("android.intent.extra.changed_package_list");
        String action = intent.getAction();
        // Events are queued while the app loader is still running
        if (this.activity.appLoader == null || this.pendingEvents == null) {
            handleEvent(action, pkgList);
            return;
        }
        // A queued event keeps the action and package list so it can be replayed in arrival order.
        PendingExternalEvent pending = new PendingExternalEvent(this);
        pending.packages = pkgList;
        pending.action = action;
        this.pendingEvents.add(pending);
    }
}
