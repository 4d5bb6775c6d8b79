/*
 * A deferred step of restoring a hidden app: run after the drop finishes, it hands the kept icon
 * to the controller to place on the first page with a free cell.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

/**
 * Runs once restoreIcon's drop is over: the restored app was not the held icon, so it goes onto
 * the first page with room, which also saves its position and so takes it out of the hidden
 * apps.
 */
class AddToGridCallbackRunnable implements Runnable {
    final LauncherController controller;
    private final AppIcon item;

    AddToGridCallbackRunnable(LauncherController launcherController, AppIcon item) {
        this.controller = launcherController;
        this.item = item;
    }

    @Override
    public void run() {
        controller.addIconToFirstFreePage(item);
    }
}
