/*
 * Holds the state of one launcher icon: public fields for what it starts, its role and its flags,
 * and private state for its bitmap, the caches its drawer fills and its edit-mode layer. The
 * bitmap is loaded by prepare, which goes through a factory and records it as owner, and dropped
 * by release, which clears bitmap, owner and draw cache together. Anything that changes the
 * picture clears drawCache through setIcon, redraw or refresh, and refresh also clears the
 * measured label. start, stop and finish, with the move animation, decide isAnimating.
 */
package com.welrovan.john.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.animation.Animation;

import com.welrovan.john.IconFactory;
import com.welrovan.john.drag.DrawLayer;

/**
 * One icon of the launcher: an app, the settings icon (type 6), a shortcut (AppItem) or a folder
 * (FolderIcon). Its bitmap is loaded through an IconFactory on demand and dropped again when its
 * page goes out of use.
 */
public class AppIcon {
    /** The flags of a launch from the home screen. */
    private static final int LAUNCH_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;

    /** The title shown under the icon. */
    public String label;
    /** The role of the icon (dialer 1, messages 2, calendar 3, ..., settings 6); 0 for none. */
    public int type;
    /** The row of the icon in the database. */
    public long itemId = -1;
    /** The slot its label is cached under; negative for none. */
    public int slot = -1;
    /** The package version its bitmap belongs to; negative when unknown. */
    public int version = -1;
    /** The built-in bitmap it shows (IconFactory.loadBuiltinIcon); 0 for its own. */
    public int builtinType;
    /** The special position it holds (1 and 2 are protected); 0 for none. */
    public int specialIndex;
    /** A system app. */
    public boolean system;
    /** Kept on the home screen: it cannot be removed. */
    public boolean pinned;
    /** Installed since the launcher last placed its icons. */
    public boolean isNew;
    /** Its package is on external storage that is gone: drawn in grey, not started, dropped from the cache. */
    public boolean unavailable;
    /** What a tap starts. */
    public Intent intent;
    /** Fixed in place: it carries no delete badge, cannot be removed and takes no drops. */
    public boolean fixed;
    /** The remove mark moves the icon away instead of releasing it. */
    public boolean relayout;
    /** The move from one cell to another that the icon is playing, or null. */
    public Animation animation;

    /**
     * Written under this object's lock by setIcon, prepare and release, which the page preload
     * task calls as well.
     */
    private Bitmap icon;
    /**
     * Set by prepare and cleared by release and recycle.
     */
    private IconFactory owner;
    private DrawLayer drawLayer;
    /**
     * Set by start and cleared by stop and finish; together with a draw layer it makes isAnimating
     * true.
     */
    private boolean started;
    private int badgeCount;
    private boolean externalBadge;

    /** The icon, label and badge drawn once, for IconDrawer; null until drawn. */
    private Bitmap drawCache;
    /** The label cut to the width of a cell, for IconDrawer; null until measured. */
    private CharSequence drawLabel;

    public AppIcon() {
    }

    public String getTitle() {
        return label;
    }

    /**
     * Starts the activity pkg/cls as a launcher does: MAIN/LAUNCHER in a new task, or the task it
     * already has.
     */
    public void setComponent(String pkg, String cls) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(pkg, cls));
        // setFlags replaces every flag rather than adding to them, so these two are the only ones
        // set.
        intent.setFlags(LAUNCH_FLAGS);
    }

    /**
     * Starts an activity of this app, with the given intent flags.
     */
    public void setLaunchIntent(Context context, Class activityClass, int flags) {
        intent = new Intent(context, activityClass);
        intent.setFlags(flags);
    }

    public int getLaunchFlags() {
        // 0 when there is no intent, so callers need no null check.
        return intent == null ? 0 : intent.getFlags();
    }

    /**
     * The package of the component it starts; null when it starts none.
     */
    public String getPackageName() {
        ComponentName component = intent == null ? null : intent.getComponent();
        return component == null ? null : component.getPackageName();
    }

    /**
     * The class of the component it starts; null when it starts none.
     */
    public String getClassName() {
        ComponentName component = intent == null ? null : intent.getComponent();
        return component == null ? null : component.getClassName();
    }

    /**
     * Whether it starts the package pkg, and the class cls unless cls is null.
     */
    public boolean matches(String pkg, String cls) {
        ComponentName component = intent == null ? null : intent.getComponent();
        // pkg is compared with equals on the component's package, so a null pkg matches nothing.
        return component != null && component.getPackageName().equals(pkg)
                && (cls == null || component.getClassName().equals(cls));
    }

    public Bitmap getIcon() {
        return icon;
    }

    public synchronized void setIcon(Bitmap bitmap) {
        icon = bitmap;
        // The draw cache was made from the old bitmap, so it goes with it.
        drawCache = null;
    }

    /**
     * Makes sure the bitmap is there, loading it through the factory, which then owns the icon.
     * Pages call it before drawing and from their preload task.
     */
    public synchronized void prepare(IconFactory factory) {
        if (icon == null) {
            // ensureIcon is left to fill the bitmap. The owner is recorded even when the bitmap
            // was already there, so getOwner names the last factory that prepared the icon.
            factory.ensureIcon(this);
        }
        owner = factory;
    }

    /**
     * Reads the version of its package, so that a cached bitmap of another version is loaded
     * again.
     */
    public void loadIcon(PackageManager packageManager) {
        String pkg = getPackageName();
        if (pkg == null) {
            return;
        }
        try {
            PackageInfo info = packageManager.getPackageInfo(pkg, 0);
            // versionCode is the integer version of the installed package; a package that is not
            // installed leaves -1, the unknown value.
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = -1;
        }
    }

    /**
     * The factory that loaded the bitmap; null while the icon is not loaded.
     */
    public IconFactory getOwner() {
        return owner;
    }

    /**
     * Drops the bitmap and what was drawn from it; prepare loads it again.
     */
    public synchronized void release() {
        icon = null;
        owner = null;
        drawCache = null;
    }

    /**
     * The icon is gone for good: its animation and draw layer end and its bitmap is dropped.
     */
    public void recycle() {
        stop();
        animation = null;
        drawLayer = null;
        release();
    }

    /**
     * What the icon shows has changed (label, badge, state): its label is measured and the icon
     * drawn again.
     */
    public void refresh() {
        drawLabel = null;
        redraw();
    }

    /**
     * How the icon looks has changed (the style): it is drawn again.
     */
    public void redraw() {
        drawCache = null;
    }

    public Bitmap getDrawCache() {
        return drawCache;
    }

    public void setDrawCache(Bitmap bitmap) {
        drawCache = bitmap;
    }

    public CharSequence getDrawLabel() {
        return drawLabel;
    }

    public void setDrawLabel(CharSequence text) {
        drawLabel = text;
    }

    public DrawLayer getDrawLayer() {
        return drawLayer;
    }

    /**
     * Sets the layer that draws the icon while pages are edited, and binds the layer to it; null
     * removes it.
     */
    public void setDrawLayer(DrawLayer layer) {
        drawLayer = layer;
        if (layer != null) {
            // The layer keeps a back reference in item, which it draws from. Passing null leaves
            // the old layer's item as it was.
            layer.item = this;
        }
    }

    /**
     * Its page is shown: its draw layer may play.
     */
    public void start() {
        started = true;
    }

    /**
     * Its page is out of view: its draw layer stands still.
     */
    public void stop() {
        started = false;
    }

    /**
     * Ends its move and its draw layer for good.
     */
    public void finish() {
        stop();
        animation = null;
        DrawLayer layer = drawLayer;
        if (layer != null) {
            layer.onFinish();
        }
        drawLayer = null;
    }

    /**
     * Whether it changes from frame to frame: it is moving, or its draw layer plays.
     */
    public boolean isAnimating() {
        return (animation != null && !animation.hasEnded()) || (started && drawLayer != null);
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int count) {
        // Setting the same count again keeps the cached picture.
        if (badgeCount != count) {
            badgeCount = count;
            redraw();
        }
    }

    /**
     * Whether the badge count came from another app's broadcast rather than from notifications.
     */
    public boolean hasExternalBadge() {
        return externalBadge;
    }

    public void setExternalBadge(boolean external) {
        externalBadge = external;
    }

    /**
     * Whether the user may remove it: not the settings icon, not a pinned app, not fixed.
     */
    public boolean isRemovable() {
        return type != 6 && !pinned && !fixed;
    }

    /**
     * Drawn darker: it cannot be started now.
     */
    public boolean isDimmed() {
        return unavailable;
    }

    /**
     * Whether it refuses to become or take part of a folder.
     */
    public boolean isLocked() {
        return fixed;
    }
}
