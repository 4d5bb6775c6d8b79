/*
 * Completes the drop when the animateTo scale animation ends, handing the stored callback to
 * finishDrop.
 */
package com.welrovan.john.drag;

class DropEndListener implements AnimCallback {
    final MovingIconController controller;
    private final DropCallback callback;

    DropEndListener(MovingIconController controller, DropCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onAnimEnd(Object obj) {
        controller.finishDrop(callback);
    }
}
