/*
 * Keeps the workspace in step with package installs, removals and changes. Broadcasts that arrive
 * while the app loader is set are queued, and processPendingEvents replays them. After that the
 * queue is null and events are handled on arrival. A removal drops the package's cache rows and
 * icons. An install adds each new launcher activity at its remembered slot or on the first free
 * page. A change replaces matching icons with freshly built ones.
 */
package com.welrovan.john;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import com.welrovan.john.drag.ControllerFactory;
import com.welrovan.john.model.AppIcon;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PackageChangeReceiver extends BroadcastReceiver {
    final LauncherActivity activity;
    /**
     * Holds PendingPackageEvent objects. It becomes null once processPendingEvents has replayed
     * them.
     */
    private Vector pendingEvents = new Vector();

    PackageChangeReceiver(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    /**
     * Looks up the MAIN/LAUNCHER activities of one package. With replacing true, it rebuilds
     * existing icons through PackageShortcutFilter; with false, it adds each activity not yet
     * cached. ExternalAppsReceiver calls it with false for packages returning from removable
     * storage.
     */
    final void addPackage(String packageName, boolean replacing) {
        PackageManager packageManager = this.activity.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setPackage(packageName);
        intent.addCategory("android.intent.category.LAUNCHER");
        // An empty result, such as for a package with no launcher activity, adds or replaces no
        // icon.
        List<ResolveInfo> resultInfo = packageManager.queryIntentActivities(intent, 0);
        if (replacing) {
            for (ResolveInfo resolveInfo : resultInfo) {
                AppIcon item = this.activity.createAppItem(resolveInfo, packageManager, true);
                // In edit mode the new icon gets a draw layer from ControllerFactory, the same
                // kind ItemBindRunnable gives icons after a cross-fade.
                if (this.activity.core.isEditing()) {
                    item.setDrawLayer(ControllerFactory.create(this.activity.profile));
                }
                String className = item.getClassName();
                // Each matching icon is swapped for this item, and the filter writes the item's
                // image and title into the cache.
                this.activity.core.forEachIcon(true, new PackageShortcutFilter(this, packageName, className, item));
            }
            return;
        }
        // Stamped before adding, so ShortcutCreatedReceiver skips shortcut broadcasts within 3000
        // ms of it.
        this.activity.lastEventTime = SystemClock.elapsedRealtime();
        for (ResolveInfo resolveInfo : resultInfo) {
            String className = resolveInfo.activityInfo.name;
            // Activities already in the cache are skipped, so a repeated install broadcast adds no
            // duplicates.
            if (!this.activity.cache.contains(packageName, className)) {
                boolean present;
                AppIcon item = this.activity.createAppItem(resolveInfo, packageManager, true);
                if (this.activity.core.isEditing()) {
                    item.setDrawLayer(ControllerFactory.create(this.activity.profile));
                }
                // Restore the item to its remembered slot, if any
                ShortcutSlot slot = this.activity.cache.findSlot(item);
                // A missing slot or a negative position means there is no remembered place.
                if (slot == null || slot.position < 0) {
                    present = false;
                } else {
                    // IconCache splits the packed position into a page and an index within it.
                    int pageIndex = IconCache.getScreen(slot.position);
                    int itemIndex = IconCache.getCell(slot.position);
                    // A non-negative folderId means the slot was inside that folder, and the page
                    // and cell then address the folder's own pages. present is true only if a
                    // folder with that id is found.
                    if (slot.folderId >= 0) {
                        AppIcon folderUpdated = (AppIcon) this.activity.core.forEachIcon(false, new PackageUpdateFilter(this, slot, pageIndex, itemIndex, item));
                        present = folderUpdated != null;
                    } else if (this.activity.getPageAt(pageIndex) != null) {
                        this.activity.core.addIconAt(pageIndex, itemIndex, item);
                        this.activity.getPageAt(pageIndex).clearSelection();
                        this.activity.cache.update(item);
                        present = true;
                    } else {
                        present = false;
                    }
                }
                if (!present) {
                    // Fallback for when there is no slot, or its page or folder is gone.
                    this.activity.core.addIconToFirstFreePage(item);
                }
                // The icon and title are cached under the package and class, together with the
                // item id.
                this.activity.cache.putIcon(packageName, className, item.getIcon(), item.itemId);
                this.activity.cache.putTitle(packageName, className, item.label.toString(), item.itemId);
            }
        }
    }

    /**
     * Listens for installs, removals and changes of packages.
     */
    public void register() {
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        filter.addDataScheme("package");
        this.activity.registerReceiver(this, filter);
    }

    public void unregister() {
        try {
            this.activity.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered: the pages were never built
        }
    }

    /**
     * Cache rows go first; then PackageRemovedFilter flags every icon of the package for removal.
     */
    private void removePackage(String packageName) {
        this.activity.cache.removePackage(packageName);
        this.activity.core.forEachIcon(true, new PackageRemovedFilter(this, packageName));
    }

    public void processPendingEvents() {
        Iterator it = this.pendingEvents.iterator();
        while (it.hasNext()) {
            PendingPackageEvent event = (PendingPackageEvent) it.next();
            String action = event.action;
            // Queued events replay in arrival order, with the same action mapping as onReceive.
            if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                removePackage(event.packageName);
            } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                addPackage(event.packageName, false);
            } else if (action.equals("android.intent.action.PACKAGE_CHANGED")) {
                addPackage(event.packageName, true);
            }
        }
        // Call at most once, because the queue is null afterwards.
        this.pendingEvents = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI has the form package:name, so everything after the first colon is the
        // package name.
        String data = intent.getData().toString();
        String packageName = data.substring(data.indexOf(':') + 1);
        String action = intent.getAction();
        // Events are queued while the app loader is still running
        if (this.activity.appLoader == null || this.pendingEvents == null) {
            if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                removePackage(packageName);
            } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                addPackage(packageName, false);
            } else if (action.equals("android.intent.action.PACKAGE_CHANGED")) {
                addPackage(packageName, true);
            }
            // Views are refreshed only when not editing.
            if (!this.activity.core.isEditing()) {
                this.activity.refreshViews();
                return;
            }
            return;
        }
        // Queued events skip the view refresh that immediate handling does.
        PendingPackageEvent pending = new PendingPackageEvent(this);
        pending.packageName = packageName;
        pending.action = action;
        this.pendingEvents.add(pending);
    }
}
