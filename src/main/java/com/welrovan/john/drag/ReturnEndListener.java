package com.welrovan.john.drag;

/**
 * Finishes the drop after the dropAt tween ends.
 */
class ReturnEndListener implements AnimCallback {
    final MovingIconController controller;
    private final DropCallback callback;

    ReturnEndListener(MovingIconController dragcontroller, DropCallback dropcallback) {
        controller = dragcontroller;
        callback = dropcallback;
    }

    @Override
    public void onAnimEnd(Object obj) {
        controller.finishDrop(callback);
    }
}
