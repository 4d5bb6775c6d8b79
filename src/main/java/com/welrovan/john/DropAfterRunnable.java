/*
 * Runs the shared drop with a pooled Point, then gives that Point back to PointPool. The pool may
 * reuse it from then on, so the Point must not be used after run.
 */
package com.welrovan.john;

import android.graphics.Point;

import com.welrovan.john.drag.DropCallback;
import com.welrovan.john.drag.MovingIconController;

import util.graphics.pool.PointPool;

/**
 * Animates the held icon onto a cell of the open folder; once it lands, the callback gets the
 * icon. The cell position came from PointPool and goes back to it once the drop has started.
 */
class DropAfterRunnable extends DropRunnable {
    private final Point cellPos;

    DropAfterRunnable(LauncherController launcherController,
            MovingIconController movingIconController, Point cellPos, DropCallback callback) {
        super(launcherController, movingIconController, cellPos, callback);
        this.cellPos = cellPos;
    }

    @Override
    public void run() {
        super.run();
        // Recycled only after super.run has read the coordinates; recycling first could hand the
        // Point to another user before dropAt reads it.
        PointPool.recycle(cellPos);
    }
}
