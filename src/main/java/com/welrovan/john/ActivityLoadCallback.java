/*
 * Row callback that AppLoader.run passes to the icon cache's queryApps. For each cached activity
 * it builds an AppIcon, sets its label and its system and pinned flags, and hands it to placeItem.
 * If placeItem cannot put it at its stored position, the icon goes to the shared pending list
 * instead. The hidden list, the one-element flags array and the pending list belong to
 * AppLoader.run, which reads them after the query ends.
 */
package com.welrovan.john;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welrovan.john.model.AppIcon;

import iandroid.func.Function6;

import java.util.HashMap;
import java.util.Vector;

class ActivityLoadCallback implements Function6 {
    final AppLoader loader;
    private final Vector hiddenActivities;
    private final FolderStore store;
    private final Object[] flags;
    private final PackageManager packageManager;
    private final HashMap itemsByKey;
    private final Vector pendingItems;

    ActivityLoadCallback(AppLoader loader, Vector activities, FolderStore store, Object[] flags, PackageManager packageManager, HashMap itemsByKey, Vector pendingItems) {
        this.loader= loader;
        this.hiddenActivities = activities;
        this.store = store;
        this.flags = flags;
        this.packageManager = packageManager;
        this.itemsByKey = itemsByKey;
        this.pendingItems = pendingItems;
    }

    @Override
    public Object invoke(Object pkg, Object className, Object containerId, Object position, Object name, Object slot) {
        return onActivityLoaded((String) pkg, (String) className, (Long) containerId, (Integer) position, (String) name, (Integer) slot);
    }

    /**
     * Returns false only when the loader is cancelled. Every other path returns true, including
     * rows that are skipped.
     */
    public Boolean onActivityLoaded(String pkg, String className, Long containerId, Integer position, String name, Integer slot) {
        AppIcon icon;
        if (this.loader.isCancelled()) {
            return Boolean.valueOf(false);
        }
        // A negative position marks the activity as hidden. It is stored as a package and class
        // pair so that run does not give it an icon when it scans launcher activities, and no icon
        // is built here.
        if (position < 0) {
            this.hiddenActivities.add(new String[]{pkg, className});
            return Boolean.valueOf(true);
        }
        int type = this.store.getType(pkg, className);
        // Type 6 is the settings item. flags[0] records that one has been made, so a second cached
        // settings row is dropped and run does not add a default one.
        if (type == 6) {
            if (((Boolean)this.flags[0])) {
                return Boolean.valueOf(true);
            }
            this.flags[0] = true;
            icon = this.loader.createSettingsItem(name);
        } else {
            icon = this.store.createItem(type, pkg, className, loader.activity.cache);
            icon.setComponent(pkg, className);
            icon.isNew = true;
            ActivityInfo actInfo = null;
            try {
                // A missing activity leaves actInfo null.
                actInfo = this.packageManager.getActivityInfo(icon.intent.getComponent(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (actInfo != null) {
                // Only system apps can be pinned.
                icon.system = (actInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            }
            icon.pinned = icon.system && this.store.isPinned(type, pkg, className);
            icon.loadIcon(this.packageManager);
            // The cached name is replaced by the activity's own label when it is null, or when
            // both the icon's slot and the cached slot are non-negative and differ. For example,
            // icon.slot 2 with slot 0 reloads the label, while a slot of -1 keeps the cached name.
            if (name == null || (icon.slot >= 0 && slot >= 0 && icon.slot != slot)) {
                if (actInfo == null) {
                    // With no usable name and no ActivityInfo, the package is removed from the
                    // cache and no icon is placed.
                    loader.activity.cache.removePackage(pkg);
                    return Boolean.valueOf(true);
                }
                name = actInfo.loadLabel(this.packageManager).toString();
                icon.label = name;
                if (icon.slot >= 0) {
                    loader.activity.cache.saveLabel(pkg, className, name, icon.slot);
                }
            } else {
                icon.label = name;
            }
            this.loader.activity.restoreSpecialIndex(icon);
        }
        // Icons that placeItem rejects are queued in the pending list, and run later gives them
        // free page cells.
        if (!this.loader.placeItem(containerId, position, this.itemsByKey, icon)) {
            this.pendingItems.add(icon);
        }
        return Boolean.valueOf(true);
    }
}
