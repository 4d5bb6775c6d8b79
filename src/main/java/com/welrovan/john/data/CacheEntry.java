/*
 * Holds an icon and its saved position as fixed fields; the position is boxed once from an int and
 * so is never null.
 */
package com.welrovan.john.data;

import com.welrovan.john.model.AppIcon;

/**
 * One item read back from the cache with the packed position it was saved at.
 */
public class CacheEntry {
    public final AppIcon item;
    public final Integer position;

    public CacheEntry(AppIcon item, int position) {
        this.item = item;
        this.position = Integer.valueOf(position);
    }
}
