/*
 * Turns the extras of a shortcut intent into an immutable title, launch intent and icon bitmap.
 * fromIntent walks a chain of fallbacks for the icon, using loadResource for an icon named by
 * resource, and passes the bitmap it settles on through the given IconFactory. Every shortcut that
 * carries an intent therefore comes out with a bitmap.
 */
package com.welrovan.john;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

/**
 * A shortcut as another app hands it over (ACTION_CREATE_SHORTCUT result or INSTALL_SHORTCUT
 * broadcast): its title, the intent it starts and its icon at the launcher's icon size.
 */
class ShortcutData {
    final String title;
    final Intent intent;
    final Bitmap icon;

    private ShortcutData(String title, Intent intent, Bitmap icon) {
        this.title = title;
        this.intent = intent;
        this.icon = icon;
    }

    /**
     * Reads the shortcut extras of data; null when it carries no shortcut intent. The icon is the
     * given bitmap, else the named resource of its package, else the icon of the activity the
     * shortcut starts, else the system's default activity icon.
     */
    static ShortcutData fromIntent(Context context, Intent data, IconFactory factory) {
        // Without the shortcut intent there is nothing to start, so no other extra is read.
        Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return null;
        }
        // A missing name becomes the empty title rather than null.
        String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (title == null) {
            title = "";
        }

        PackageManager pm = context.getPackageManager();
        Bitmap bitmap = null;
        Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (extra instanceof Bitmap) {
            bitmap = (Bitmap) extra;
        } else {
            extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra instanceof Intent.ShortcutIconResource) {
                bitmap = loadResource(pm, (Intent.ShortcutIconResource) extra);
            }
        }
        // An intent that names no component cannot be matched to an activity icon, so it goes
        // straight on to the default icon.
        if (bitmap == null && intent.getComponent() != null) {
            bitmap = factory.loadActivityIcon(intent.getComponent(), pm);
        }
        if (bitmap == null) {
            bitmap = BitmapUtils.drawableToBitmap(pm.getDefaultActivityIcon());
        }
        // Whichever source won, including a bitmap handed over as it is, goes through scaleBitmap
        // once here.
        return new ShortcutData(title, intent, factory.scaleBitmap(bitmap, false));
    }

    /**
     * The drawable that the resource names in its package, as a bitmap; null when it is missing.
     */
    private static Bitmap loadResource(PackageManager pm, Intent.ShortcutIconResource resource) {
        try {
            Resources res = pm.getResourcesForApplication(resource.packageName);
            // With no type and no package given, getIdentifier needs the full "package:type/name"
            // form in resourceName; 0 means there is no such resource.
            int id = res.getIdentifier(resource.resourceName, null, null);
            if (id == 0) {
                return null;
            }
            Drawable drawable = res.getDrawable(id);
            return BitmapUtils.drawableToBitmap(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
