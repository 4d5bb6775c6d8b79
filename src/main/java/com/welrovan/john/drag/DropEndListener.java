package com.welrovan.john.drag;

/**
 * Finishes the drop after the animateTo tween ends.
 */
class DropEndListener implements AnimCallback {
    final MovingIconController controller;
    private final DropCallback callback;

    DropEndListener(MovingIconController dragcontroller, DropCallback dropcallback) {
        controller = dragcontroller;
        callback = dropcallback;
    }

    @Override
    public void onAnimEnd(Object obj) {
        controller.finishDrop(callback);
    }
}
