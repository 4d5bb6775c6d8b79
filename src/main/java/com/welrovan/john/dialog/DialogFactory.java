/*
 * Static helper only: the private constructor stops instances, and createBuilder hands the theme
 * straight to the AlertDialog.Builder constructor that takes one.
 */
package com.welrovan.john.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Builds the app's alert dialogs.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * theme is an AlertDialog.THEME_* value (3 is the light holo theme) or a style resource.
     */
    public static AlertDialog.Builder createBuilder(Activity activity, int theme) {
        return new AlertDialog.Builder(activity, theme);
    }
}
