/*
 * Row callback for the icon cache's queryShortcuts in AppLoader.run. Each stored shortcut becomes
 * an AppItem with its id, its label, the intent stored in the cache, a scaled icon and the raw
 * icon bytes. The item is placed at its stored position, or added to the pending list when
 * placeItem rejects it.
 */
package com.welrovan.john;

import android.graphics.Bitmap;

import com.welrovan.john.model.AppItem;

import iandroid.func.Function6;

import java.util.HashMap;
import java.util.Vector;

class IconLoadCallback implements Function6 {
    final AppLoader loader;
    private final IconFactory iconFactory;
    private final HashMap itemsByKey;
    private final Vector pendingItems;

    IconLoadCallback(AppLoader loader, IconFactory factory, HashMap items, Vector pending) {
        this.loader= loader;
        this.iconFactory = factory;
        this.itemsByKey = items;
        this.pendingItems = pending;
    }

    @Override
    public Object invoke(Object containerId, Object bitmap, Object itemId, Object iconBytes, Object pos, Object name) {
        return onShortcutLoaded((Long) containerId, (Bitmap) bitmap, (Long) itemId, (byte[]) iconBytes, (Integer) pos, (String) name);
    }

    /**
     * Always returns true; unlike the app callback, it does not check for cancellation.
     */
    public Boolean onShortcutLoaded(Long containerId, Bitmap bitmap, Long itemId, byte[] iconBytes, Integer pos, String name) {
        AppItem icon = new AppItem();
        icon.itemId = itemId;
        icon.label = name;
        icon.intent = loader.activity.cache.getItemIntent(itemId);
        icon.setIcon(this.iconFactory.scaleBitmap(bitmap,  true));
        icon.setIconBytes(iconBytes);
        // containerId can name a folder, which run has already loaded into itemsByKey.
        if (!loader.placeItem(containerId, pos, this.itemsByKey, icon)) {
            this.pendingItems.add(icon);
        }
        return Boolean.valueOf(true);
    }
}
