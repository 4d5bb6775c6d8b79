/*
 * Wraps a drop as a Runnable so it can be posted: run passes the kept cell position and the
 * callback to the moving-icon controller, which animates the icon and later calls the callback.
 * The Point is read only when run executes, so its coordinates must not change before then.
 */
package com.welrovan.john;

import android.graphics.Point;

import com.welrovan.john.drag.DropCallback;
import com.welrovan.john.drag.MovingIconController;

/**
 * Animates the held icon onto a workspace cell; once it lands, the callback gets the icon.
 */
class DropRunnable implements Runnable {
    final LauncherController controller;
    private final MovingIconController iconController;
    private final Point cellPos;
    private final DropCallback callback;

    DropRunnable(LauncherController launcherController, MovingIconController movingIconController,
            Point cellPos, DropCallback callback) {
        this.controller = launcherController;
        this.iconController = movingIconController;
        this.cellPos = cellPos;
        this.callback = callback;
    }

    @Override
    public void run() {
        iconController.dropAt(cellPos.x, cellPos.y, callback);
    }
}
