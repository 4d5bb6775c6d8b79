/*
 * Completes the drop when dropAt's snap animation ends, handing the stored callback to finishDrop.
 */
package com.welrovan.john.drag;

class ReturnEndListener implements AnimCallback {
    final MovingIconController controller;
    private final DropCallback callback;

    ReturnEndListener(MovingIconController controller, DropCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onAnimEnd(Object obj) {
        controller.finishDrop(callback);
    }
}
