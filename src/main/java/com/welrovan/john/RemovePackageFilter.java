/*
 * For each unavailable icon, removes its package from the activity's cache and marks the pass as
 * updated.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

class RemovePackageFilter implements ItemFilter {
    final RefreshTask owner;

    RemovePackageFilter(RefreshTask refreshTask) {
        owner = refreshTask;
    }

    @Override
    public boolean accept(AppIcon item, FilterResult result) {
        if (item.unavailable) {
            owner.activity.cache.removePackage(item.getPackageName());
            result.updated = true;
        }
        // Returns false for every icon, whether or not it was handled.
        return false;
    }
}
