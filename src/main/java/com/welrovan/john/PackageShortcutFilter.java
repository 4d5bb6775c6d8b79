/*
 * On an icon that matches the package and class, hands back the new icon as the replacement,
 * stores its image and title in the cache, and accepts. Non-matching icons are rejected untouched.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

class PackageShortcutFilter implements ItemFilter {
    final PackageChangeReceiver receiver;
    private final String packageName;
    private final String className;
    private final AppIcon icon;

    PackageShortcutFilter(PackageChangeReceiver packageChangeReceiver, String packageName, String className, AppIcon baseItem) {
        this.receiver = packageChangeReceiver;
        this.packageName = packageName;
        this.className = className;
        this.icon = baseItem;
    }

    @Override
    public boolean accept(AppIcon item, FilterResult result) {
        if (item.matches(this.packageName, this.className)) {
            // The caller of the filter reads result.replacement to find the icon to swap in.
            result.replacement = this.icon;
            this.receiver.activity.cache.putIcon(this.packageName, this.className, this.icon.getIcon(), this.icon.itemId);
            this.receiver.activity.cache.putTitle(this.packageName, this.className, this.icon.getTitle(), this.icon.itemId);
            return true;
        }
        return false;
    }
}
