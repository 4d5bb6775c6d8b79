/*
 * Applies lift tween frames to the moving icon and clears the controller's animator when the tween
 * ends.
 */
package com.welrovan.john.drag;

import com.welrovan.john.MovingIconView;

class IconAnimListener extends iandroid.anim.TweenListener {

    //Lifts the icon by translating and scaling it
    final MovingIconController controller;

    IconAnimListener(MovingIconController controller) {
        this.controller = controller;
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
        // Frames hold translation x, translation y and one scale used for both axes.
        view.setIconTranslationX(frames[0]);
        view.setIconTranslationY(frames[1]);
        view.setIconScaleX(frames[2]);
        view.setIconScaleY(frames[2]);
    }

    public void onEnd(MovingIconView view) {
        // Clearing it stops the next animation from cancelling a tween that already ended.
        controller.animator = null;
    }
}
