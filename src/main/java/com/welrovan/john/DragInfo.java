/*
 * A value holder for opening a folder: width and height fix the size of the cell it grows from
 * once built, and sourceIcon is set afterwards only when the folder was made around an icon.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

/**
 * What a folder opens from after a drag: the size in pixels of the cell it grows out of and, for
 * a folder just made around an icon, that icon.
 */
public class DragInfo {
    public final int width;
    public final int height;
    /** The icon a new folder was made around, or null. */
    public AppIcon sourceIcon;

    public DragInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
