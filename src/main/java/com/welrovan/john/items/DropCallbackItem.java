/*
 * Adds nothing to AppIcon; its class alone sets the icon apart, so code tells it from other icons
 * by its type.
 */
package com.welrovan.john.items;

import com.welrovan.john.model.AppIcon;

/**
 * An icon that is not an app of its own: its remove mark moves it through
 * LauncherActivity.removeCallbackItem, and package changes pass it by.
 */
public class DropCallbackItem extends AppIcon {
    public DropCallbackItem() {
    }
}
