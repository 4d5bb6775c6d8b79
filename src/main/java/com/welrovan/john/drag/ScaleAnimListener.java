/*
 * Applies animateToPoint frames to the moving icon and reports the end to an optional callback.
 */
package com.welrovan.john.drag;

import com.welrovan.john.MovingIconView;

class ScaleAnimListener extends iandroid.anim.TweenListener {
    final MovingIconController controller;
    private final AnimCallback callback;

    ScaleAnimListener(MovingIconController controller, AnimCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onEnd(Object obj) {
        onEnd((MovingIconView) obj);
    }

    @Override
    public void onUpdate(Object icon, float[] values) {
        applyFrame((MovingIconView) icon, values);
    }

    public void applyFrame(MovingIconView view, float values[]) {
        // Frames are absolute left and top, truncated to int, then separate x and y scales.
        view.setIconLeft((int) values[0]);
        view.setIconTop((int) values[1]);
        view.setIconScaleX(values[2]);
        view.setIconScaleY(values[3]);
    }


    public void onEnd(MovingIconView icon) {
        // Cleared before the callback, so a tween the callback starts is not then dropped; the
        // callback gets null.
        controller.animator = null;
        if (callback != null) {
            callback.onAnimEnd(null);
        }
    }

}
