/*
 * Holds drawing objects made once per controller, and the screen size read from DisplayMetrics at
 * construction. The only lazily built member is the folder background, which getBitmap caches and
 * clear drops. Both methods take the object's lock, so a clear cannot land in the middle of a
 * rebuild.
 */
package com.welrovan.john;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * The render state the pages, the drag layers and the controller share: scratch objects that any
 * drawing on the UI thread may overwrite, the screen sizes and the folder background.
 */
public class ItemInfo {
    /**
     * These fields are final, so every holder sees the same objects for the life of this ItemInfo.
     */
    public final Paint paint = new Paint();
    public final Paint tempPaint = new Paint();
    public final Rect tempRect = new Rect();
    public final Point tempPoint = new Point();
    public final Point cell = new Point();
    public final Rect srcRect = new Rect();
    public final Rect dstRect = new Rect();
    /** The real size of the display. */
    public final Point screenSize = new Point();
    /** The size of the display apps get, without the system bars. */
    public final Point displaySize = new Point();

    private final LauncherController controller;
    /** Darkens what it is drawn with: a pressed icon, or one that cannot be started. */
    private final ColorFilter colorFilter = new PorterDuffColorFilter(0x66000000,
            PorterDuff.Mode.SRC_ATOP);
    private Bitmap folderBackground;
    /**
     * The style the cached background was drawn in, compared on each request.
     */
    private int backgroundStyle;

    public ItemInfo(Context context, LauncherController controller) {
        this.controller = controller;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenSize.set(metrics.widthPixels, metrics.heightPixels);
        displaySize.set(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The folder background at icon size: what a folder's small icons lie on, and what grows
     * around an icon that is about to become a folder. It follows the folder style: light with
     * style 0, dark with style 1.
     */
    public synchronized Bitmap getBitmap() {
        // Style and sizes are read on every call, so a style change takes effect at the next
        // request without a clear.
        DeviceProfile config = controller.getConfig();
        int style = controller.getFolderStyle();
        Bitmap bitmap = folderBackground;
        // Rebuilt when missing, cleared, drawn in another style, or sized for an old icon size,
        // e.g. after DeviceProfile changes iconWidth.
        if (bitmap == null || backgroundStyle != style || bitmap.getWidth() != config.iconWidth
                || bitmap.getHeight() != config.folderIconHeight) {
            bitmap = BitmapUtils.createBitmap(config.iconWidth, config.folderIconHeight,
                    Bitmap.Config.ARGB_8888);
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(style == 1 ? 0x59000000 : 0x73ffffff);
            // Corners scale with the icon: an iconWidth of 100 gives a radius of 22 pixels.
            float radius = config.iconWidth * 0.22f;
            new Canvas(bitmap).drawRoundRect(
                    new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, fill);
            folderBackground = bitmap;
            backgroundStyle = style;
        }
        return bitmap;
    }

    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    /**
     * Frees the folder background, which is drawn again when next asked for (in the style of
     * that time).
     */
    public synchronized void clear() {
        folderBackground = null;
    }
}
