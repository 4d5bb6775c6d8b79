/*
 * Receives the dropped icon; returning true lets the controller post its reset.
 */
package com.welrovan.john.drag;

import com.welrovan.john.model.AppIcon;

public interface DropCallback {
    boolean onDrop(AppIcon info);
}
