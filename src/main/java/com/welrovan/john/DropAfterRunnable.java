package com.welrovan.john;

import android.graphics.Point;

import com.welrovan.john.drag.DropCallback;
import com.welrovan.john.drag.MovingIconController;

import util.graphics.pool.PointPool;

/**
 * Animates the held icon onto a cell of the open folder; once it lands, the callback gets the
 * icon. The cell position came from PointPool and goes back to it once the drop has started.
 */
class DropAfterRunnable implements Runnable {
    final LauncherController controller;
    private final MovingIconController iconController;
    private final Point cellPos;
    private final DropCallback callback;

    DropAfterRunnable(LauncherController launcherController,
            MovingIconController movingIconController, Point cellPos, DropCallback callback) {
        this.controller = launcherController;
        this.iconController = movingIconController;
        this.cellPos = cellPos;
        this.callback = callback;
    }

    @Override
    public void run() {
        iconController.dropAt(cellPos.x, cellPos.y, callback);
        PointPool.recycle(cellPos);
    }
}
