/*
 * Applies snap tween frames to the moving icon as translation and uniform scale, and forwards the
 * end to an optional callback.
 */
package com.welrovan.john.drag;

import com.welrovan.john.MovingIconView;

//Moves the icon by translation and scales it back
class SnapAnimListener extends iandroid.anim.TweenListener {
    final MovingIconController controller;
    private final AnimCallback callback;

    SnapAnimListener(MovingIconController controller, AnimCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onEnd(Object obj) {
        onEnd((MovingIconView) obj);
    }

    @Override
    public void onUpdate(Object icon, float[] frames) {
        applyFrame((MovingIconView) icon, frames);
    }

    public void applyFrame(MovingIconView view, float frames[]) {
        view.setIconTranslationX(frames[0]);
        view.setIconTranslationY(frames[1]);
        view.setIconScaleX(frames[2]);
        view.setIconScaleY(frames[2]);
    }

    public void onEnd(MovingIconView icon) {
        // Cleared before the callback, so a tween started from it stays referenced; the callback
        // gets this listener as its argument.
        controller.animator = null;
        if (callback != null) {
            callback.onAnimEnd(this);
        }
    }
}
