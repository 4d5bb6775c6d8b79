/*
 * Runs as an ItemFilter over the controller's icons, skipping those without a bitmap or marked
 * unavailable. It reports through result.updated that at least one icon changed.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

/**
 * Loads the bitmap of every loaded icon again through the icon factory, after the cache dropped
 * its icons. Icons without a bitmap load theirs when shown; unavailable ones keep their grey icon.
 */
class IconReloadFilter implements ItemFilter {
    final IconCache cache;
    private final IconFactory factory;

    IconReloadFilter(IconCache cache, IconFactory factory) {
        this.cache = cache;
        this.factory = factory;
    }

    @Override
    public boolean accept(AppIcon icon, FilterResult result) {
        if (icon.getIcon() == null || icon.unavailable) {
            return false;
        }
        // The old bitmap is released before prepare builds a new one from the factory.
        icon.release();
        icon.prepare(factory);
        result.updated = true;
        // Returns false so every icon is visited.
        return false;
    }
}
