/*
 * Clears and hides the moving icon view, but only while the controller is idle, so a drag started
 * after the post is left alone.
 */
package com.welrovan.john.drag;

import android.view.View;

class IconResetTask implements Runnable {
    final MovingIconController controller;

    IconResetTask(MovingIconController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.state == MovingIconController.STATE_IDLE) {
            controller.icon.clearAnimation();
            controller.icon.setApplicationIcon(null);
            controller.icon.setVisibility(View.GONE);
        }
    }
}
