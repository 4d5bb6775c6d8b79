/*
 * When run, gives one icon a new draw layer built from the activity profile.
 * PageTransitionCallback hands it to a cross-fade, which runs it afterwards.
 */
package com.welrovan.john;

import com.welrovan.john.drag.ControllerFactory;
import com.welrovan.john.model.AppIcon;

class ItemBindRunnable implements Runnable {
    final PageTransitionCallback callback;
    private final AppIcon icon;

    ItemBindRunnable(PageTransitionCallback pageTransitionCallback, AppIcon baseItem) {
        this.callback = pageTransitionCallback;
        this.icon = baseItem;
    }

    @Override
    public void run() {
        this.icon.setDrawLayer(
            ControllerFactory.create(this.callback.activity.profile)
        );
    }
}
