/*
 * Sets result.removed for each icon whose package name equals the given one exactly. It rejects
 * every item.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

class PackageRemovedFilter implements ItemFilter {
    final PackageChangeReceiver receiver;
    private final String packageName;

    PackageRemovedFilter(PackageChangeReceiver packageChangeReceiver, String packageName) {
        this.receiver = packageChangeReceiver;
        this.packageName = packageName;
    }

    @Override
    public boolean accept(AppIcon item, FilterResult result) {
        if (this.packageName.equals(item.getPackageName())) {
            result.removed = true;
        }
        return false;
    }
}
