/*
 * Sets a broadcast's notification count on the icon matching its package and activity, as a filter
 * passed to forEachIcon. The count overwrites any existing one unless the icon is badge-locked.
 * The external flag is cleared, so later badge broadcasts can't replace the count while it is
 * nonzero.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

class NotificationUpdater implements ItemFilter {
    final NotificationReceiver owner;
    private final String packageName;
    private final String activityName;
    private final int notificationCount;

    NotificationUpdater(NotificationReceiver notificationReceiver, String packageName, String activityName,
            int notificationCount) {
        owner = notificationReceiver;
        this.packageName = packageName;
        this.activityName = activityName;
        this.notificationCount = notificationCount;
    }

    @Override
    public boolean accept(AppIcon icon, FilterResult result) {
        if (packageName.equals(icon.getPackageName()) && activityName.equals(icon.getClassName())) {
            if (!owner.activity.core.isBadgeLocked(icon)) {
                icon.setBadgeCount(notificationCount);
                icon.setExternalBadge(false);
                result.updated = true;
            }
            // A matching icon returns true even when it is locked.
            return true;
        }
        return false;
    }
}
