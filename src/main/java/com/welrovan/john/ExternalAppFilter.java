/*
 * Item filter that asks whether a package already has an icon. It skips drop-callback items. For
 * icons of the given package it restores any marked unavailable and records the match in a shared
 * one-element flag.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.items.DropCallbackItem;

class ExternalAppFilter implements ItemFilter {
    final ExternalAppsReceiver receiver;
    private final String packageName;
    /**
     * This array is owned by the caller. Slot 0 is set to true when a matching icon is seen, and
     * it is never reset here.
     */
    private final Boolean[] found;

    ExternalAppFilter(ExternalAppsReceiver externalAppsReceiver, String packageName, Boolean[] found) {
        this.receiver = externalAppsReceiver;
        this.packageName = packageName;
        this.found = found;
    }

    @Override
    public boolean accept(AppIcon item, FilterResult result) {
        if (item instanceof DropCallbackItem) {
            return false;
        }
        if (!item.matches(this.packageName, null)) {
            return false;
        }
        if (item.unavailable) {
            item.unavailable = false;
            // The old image is released before the loader fetches a fresh one, and the cache entry
            // is rewritten after it.
            item.release();
            this.receiver.activity.core.getIconLoader().loadIcon(item);
            this.receiver.activity.cache.update(item);
            result.updated = true;
        }
        this.found[0] = true;
        return false;
    }
}
