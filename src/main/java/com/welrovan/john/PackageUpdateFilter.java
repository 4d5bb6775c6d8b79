/*
 * Finds the folder whose item id equals the slot's folderId, inserts the new icon at the given
 * page and cell inside it, and updates the cache. On accepting, it marks the result updated and
 * changed and returns the folder as result.result, which addPackage reads to tell whether the icon
 * was placed.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;

class PackageUpdateFilter implements ItemFilter {
    final PackageChangeReceiver receiver;
    private final ShortcutSlot slot;
    private final int pageIndex;
    private final int itemIndex;
    private final AppIcon icon;

    PackageUpdateFilter(PackageChangeReceiver packageChangeReceiver, ShortcutSlot shortcutSlot, int pageIndex, int itemIndex, AppIcon baseItem) {
        this.receiver = packageChangeReceiver;
        this.slot = shortcutSlot;
        this.pageIndex = pageIndex;
        this.itemIndex = itemIndex;
        this.icon = baseItem;
    }

    @Override
    public boolean accept(AppIcon item, FilterResult result) {
        // Only folders can hold the slot.
        if (!(item instanceof FolderIcon)) {
            return false;
        }
        FolderIcon folder = (FolderIcon) item;
        if (folder.itemId != this.slot.folderId) {
            return false;
        }
        folder.addItem(this.pageIndex, this.itemIndex, this.icon);
        this.receiver.activity.cache.update(this.icon);
        result.updated = true;
        result.changed = true;
        result.result = folder;
        return true;
    }
}
