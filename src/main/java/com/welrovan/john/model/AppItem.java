/*
 * Adds the stored icon bytes to an icon; they are kept as given and returned unchanged, for the
 * shortcuts table.
 */
package com.welrovan.john.model;

/**
 * A shortcut: its intent comes from the shortcut, its icon is stored in the shortcuts table.
 */
public class AppItem extends AppIcon {
    private byte[] iconBytes;

    public AppItem() {
    }

    /**
     * The icon as stored in the shortcuts table.
     */
    public byte[] getIconBytes() {
        return iconBytes;
    }

    public void setIconBytes(byte[] bytes) {
        iconBytes = bytes;
    }
}
