/*
 * Supplies the typefaces used to draw icon titles and the calendar icon, a shared fallback bitmap,
 * and a way to rebuild one icon's bitmap. The date typeface is made once in the constructor. The
 * default icon is made on first request and then kept for the life of this object.
 */
package com.welrovan.john;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.welrovan.john.model.AppIcon;

/**
 * The typefaces of icon titles and of the calendar icon, and the icon of an app that cannot be
 * found. The system's fonts serve; the launcher brings none.
 */
public class IconLoader {
    private final Context context;
    private final Typeface dateTypeface;
    private Bitmap defaultIcon;

    public IconLoader(Context context) {
        // Keeps the application context, so this object does not hold an activity alive.
        this.context = context.getApplicationContext();
        this.dateTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /**
     * The typeface of titles in the app lists.
     */
    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    /**
     * The typeface of the day of month on the calendar icon.
     */
    public Typeface getDateTypeface() {
        return dateTypeface;
    }

    /**
     * The typeface of the weekday on the calendar icon.
     */
    public Typeface getWeekdayTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * The system's icon for an activity without one, made once and shared by every item that
     * shows it.
     */
    public synchronized Bitmap getDefaultIcon(IconCache cache) {
        // The check and the build both sit under the method's lock, so two threads asking at once
        // still make a single bitmap.
        if (defaultIcon == null) {
            defaultIcon = BitmapUtils.drawableToBitmap(
                    context.getPackageManager().getDefaultActivityIcon());
        }
        return defaultIcon;
    }

    /**
     * Loads the icon's bitmap again through the running launcher's icon factory, e.g. in colour
     * once its app is available again.
     */
    public void loadIcon(AppIcon icon) {
        Application application = Application.getInstance();
        LauncherController controller = application == null ? null : application.getLauncher();
        // Without a running launcher nothing happens, and the icon keeps its bitmap.
        if (controller != null) {
            icon.release();
            icon.prepare(controller.getIconFactory());
        }
    }
}
