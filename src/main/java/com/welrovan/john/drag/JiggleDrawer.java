/*
 * Draws one icon of a page in edit mode, as the DrawLayer the icon is bound to. draw chooses a
 * swinging picture while running and an upright one while stopped. Both paths go through
 * drawStatic or drawMoving, which use a cached bitmap from getImage where they can and otherwise
 * draw straight through the icon drawer. The cached bitmap is checked against the icon's source
 * bitmap and its badge state, and onCancel and onFinish recycle it. The badge paints are static
 * and shared by every instance.
 */
package com.welrovan.john.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.AnimationUtils;

import com.welrovan.john.DeviceProfile;

/**
 * The edit-mode layer of an icon: it wobbles about its centre, each icon out of step with the
 * others, and a removable icon carries the delete badge at its top left corner. The icon is drawn
 * once into a bitmap that is then rotated every frame; it is drawn again when its image changes.
 * The static methods draw the badge alone.
 */
public class JiggleDrawer extends DrawLayer {
    /** drawItem flag: the badge is drawn too. */
    public static final int FLAG_BADGE = 1;

    /** drawStatic/drawMoving: the icon comes from the bitmap createBitmap made. */
    static final int MODE_BITMAP = 0;
    /** drawStatic/drawMoving: the icon is drawn straight through the icon drawer. */
    static final int MODE_DIRECT = 1;

    /** One swing, left and back, in milliseconds. */
    private static final float PERIOD = 280f;
    /** The widest angle of the swing, in degrees. */
    private static final float MAX_ANGLE = 2.2f;

    /**
     * Shared by all drawers; drawBadge sets color, alpha and stroke width before each use, so
     * nothing carries from one badge to the next.
     */
    private static final Paint badgeFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint badgeLine = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        badgeFill.setStyle(Paint.Style.FILL);
        badgeLine.setStyle(Paint.Style.STROKE);
        badgeLine.setStrokeCap(Paint.Cap.ROUND);
        badgeLine.setColor(0xffffffff);
    }

    protected final DeviceProfile profile;
    /** Where in the swing this icon starts, so neighbours do not move in step. */
    private final float phase;
    /** Cleared by onCancel (the page is not shown), set again by onStart. */
    private boolean running = true;

    private Bitmap image;
    /** What the image was drawn from: another one means the icon's look changed. */
    private Bitmap imageSource;
    /** Whether the badge was drawn into the image. */
    private boolean imageHasBadge;
    /** Where the cell origin lies in the image, which also holds the badge and the label. */
    private int imageLeft;
    private int imageTop;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public JiggleDrawer(DeviceProfile profile) {
        this.profile = profile;
        // A random start in [0, PERIOD) milliseconds, added to the clock before the modulo in
        // drawMoving.
        phase = (float) Math.random() * PERIOD;
    }

    @Override
    public void draw(DragItem dragItem, Canvas canvas, int offsetX, int offsetY) {
        if (running) {
            drawItemAnimated(dragItem, canvas, offsetX, offsetY, true);
        } else {
            // drawItem draws at dragItem.position, so the offset is stored there first.
            dragItem.position.set(offsetX, offsetY);
            drawItem(dragItem, canvas, 255, hasBadge() ? FLAG_BADGE : 0);
        }
    }

    @Override
    public void onStart() {
        running = true;
    }

    /**
     * The page went out of view: the icon stands still and the image is freed until it is shown
     * again.
     */
    @Override
    public void onCancel() {
        running = false;
        releaseImage();
    }

    @Override
    public void onFinish() {
        releaseImage();
    }

    /**
     * Draws the icon at rest at dragItem.position, with alpha from 0 to 255; FLAG_BADGE adds the
     * badge.
     */
    public void drawItem(DragItem dragItem, Canvas canvas, int alpha, int flags) {
        drawStatic(dragItem, canvas, alpha, flags, MODE_BITMAP);
    }

    /**
     * Draws the icon with its cell at (x, y), turned to where its swing is now; when not moving
     * it stands upright.
     */
    protected void drawItemAnimated(DragItem dragItem, Canvas canvas, int x, int y,
            boolean moving) {
        drawMoving(dragItem, canvas, x, y, moving, MODE_BITMAP);
    }

    /**
     * Draws the icon, and the badge when withBadge is set, into a new bitmap the size of the
     * area the cell redraws (DeviceProfile.getCellRect); imageLeft/imageTop say where the cell
     * origin lies in it.
     */
    protected Bitmap createBitmap(DragItem dragItem, boolean withBadge) {
        // The area is taken for a cell at the origin, so its left and top are the offsets of the
        // image edges from the cell origin. For an area of (-10, -8, 90, 110) the image is 100 by
        // 118 and the cell origin lies at (10, 8) in it.
        Rect area = profile.getCellRect(0, 0);
        imageLeft = -area.left;
        imageTop = -area.top;
        imageHasBadge = withBadge;
        Bitmap bitmap = Bitmap.createBitmap(area.width(), area.height(),
                Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // item is the icon this layer is bound to; AppIcon.setDrawLayer sets it.
        dragItem.iconDrawer.drawIcon(item, bitmapCanvas, imageLeft, imageTop, null);
        if (withBadge) {
            drawBadge(profile, bitmapCanvas, imageLeft, imageTop, 1f, 1f);
        }
        return bitmap;
    }

    /**
     * Draws the icon upright at dragItem.position. MODE_BITMAP takes the bitmap, or draws straight
     * when createBitmap gives none; MODE_DIRECT always draws straight.
     */
    protected void drawStatic(DragItem dragItem, Canvas canvas, int alpha, int flags, int mode) {
        int x = dragItem.position.x;
        int y = dragItem.position.y;
        boolean badge = (flags & FLAG_BADGE) != 0;
        // getImage makes the image with the badge exactly when the icon is removable. When a badge
        // is wanted, any image serves and the badge is added afterwards if missing; when it is
        // not, only an image without a badge can be used, and the rest is drawn straight.
        Bitmap bitmap = mode == MODE_BITMAP ? getImage(dragItem) : null;
        // An image that holds a badge not asked for is not used.
        if (bitmap != null && (badge || !imageHasBadge)) {
            paint.setAlpha(alpha);
            // Subtracting the image offsets puts the image's cell origin back on (x, y).
            canvas.drawBitmap(bitmap, x - imageLeft, y - imageTop, paint);
            if (badge && !imageHasBadge) {
                // The added badge fades with the same alpha, taken from the 0..255 range to 0..1.
                drawBadge(profile, canvas, x, y, alpha / 255f, 1f);
            }
            return;
        }
        // A layer over the cell area fades the icon and its badge together as one picture; full
        // alpha needs only a plain save.
        if (alpha < 255) {
            Rect area = profile.getCellRect(x, y);
            canvas.saveLayerAlpha(area.left, area.top, area.right, area.bottom, alpha);
        } else {
            canvas.save();
        }
        dragItem.iconDrawer.drawIcon(item, canvas, x, y, null);
        if (badge) {
            drawBadge(profile, canvas, x, y, 1f, 1f);
        }
        canvas.restore();
    }

    /**
     * Draws the icon with its cell at (x, y), turned about the icon's centre by the swing angle
     * of this moment, which grows in with the edit-mode progress; not moving, it stands upright.
     */
    protected void drawMoving(DragItem dragItem, Canvas canvas, int x, int y, boolean moving,
            int mode) {
        float angle = 0f;
        if (moving) {
            // t is the fraction of the swing reached. At a clock of 1000 ms and a phase of 0, 1000
            // % 280 = 160 gives t ≈ 0.571, and sin(2π · 0.571) ≈ -0.43, so at progress 1 the angle
            // is about -0.95 degrees.
            float t = (AnimationUtils.currentAnimationTimeMillis() + phase) % PERIOD / PERIOD;
            angle = MAX_ANGLE * dragItem.getProgress() * (float) Math.sin(t * 2 * Math.PI);
        }
        canvas.save();
        // The pivot is the horizontal centre of the cell, iconInset below its top.
        canvas.rotate(angle, x + profile.cellWidth / 2f, y + profile.iconInset);
        Bitmap bitmap = mode == MODE_BITMAP ? getImage(dragItem) : null;
        // The image path needs no badge step of its own, since getImage builds the image with the
        // badge whenever hasBadge is true.
        if (bitmap != null) {
            paint.setAlpha(255);
            canvas.drawBitmap(bitmap, x - imageLeft, y - imageTop, paint);
        } else {
            dragItem.iconDrawer.drawIcon(item, canvas, x, y, null);
            if (hasBadge()) {
                drawBadge(profile, canvas, x, y, 1f, 1f);
            }
        }
        canvas.restore();
    }

    /**
     * Draws the delete badge of the icon whose cell is at (x, y); alpha runs from 0 to 1. The
     * paint, when given, lends its alpha too.
     */
    public static void draw(DragItem dragItem, Canvas canvas, int x, int y, float alpha,
            Paint paint) {
        drawBadge(dragItem.layout, canvas, x, y, paintAlpha(alpha, paint), 1f);
    }

    /**
     * The same badge, grown to the size the edit-mode progress has reached: the badges pop up as
     * editing begins.
     */
    public static void drawTransformed(DragItem dragItem, Canvas canvas, int x, int y,
            float alpha, Paint paint) {
        drawBadge(dragItem.layout, canvas, x, y, paintAlpha(alpha, paint), dragItem.getProgress());
    }

    private static float paintAlpha(float alpha, Paint paint) {
        // For example, an alpha of 0.5 with a paint alpha of 128 gives 0.5 * 128 / 255 ≈ 0.25.
        return paint == null ? alpha : alpha * paint.getAlpha() / 255f;
    }

    /**
     * A dark disc with a white ring and a white cross, at the icon's top left corner: badgeWidth
     * by badgeHeight, reaching extraMarginX/Y out of the cell at (x, y).
     */
    static void drawBadge(DeviceProfile layout, Canvas canvas, int x, int y, float alpha,
            float scale) {
        // Nothing is drawn when either value is zero or less.
        if (alpha <= 0f || scale <= 0f) {
            return;
        }
        // For a 24 by 24 badge at scale 1 the radius is 12 and the stroke 2. The ring is drawn at
        // radius 11, so its outer edge meets the disc's edge, and the arms of the cross reach 4.8
        // from the centre.
        float radius = Math.min(layout.badgeWidth, layout.badgeHeight) / 2f * scale;
        // The centre comes from the unscaled size, so a growing badge grows about a fixed point
        // and not from its corner.
        float cx = x - layout.extraMarginX + layout.badgeWidth / 2f;
        float cy = y - layout.extraMarginY + layout.badgeHeight / 2f;
        float stroke = Math.max(1f, radius / 6f);
        // Alpha above 1 is clamped, so 255 is the most a badge gets.
        int a = Math.round(255 * Math.min(alpha, 1f));

        badgeFill.setColor(0xff303030);
        badgeFill.setAlpha(a);
        canvas.drawCircle(cx, cy, radius, badgeFill);
        badgeLine.setAlpha(a);
        badgeLine.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, radius - stroke / 2f, badgeLine);
        float arm = radius * 0.4f;
        canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, badgeLine);
        canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, badgeLine);
    }

    private boolean hasBadge() {
        return item != null && item.isRemovable();
    }

    /**
     * The image of the icon, made again when the icon's look or its badge has changed; null when
     * createBitmap makes none.
     */
    private Bitmap getImage(DragItem dragItem) {
        // The source is compared by reference, so a new draw cache or a new bitmap counts as a
        // change even when the pixels are the same. A badge that came or went counts as a change
        // too.
        if (image == null || getSource() != imageSource || imageHasBadge != hasBadge()) {
            releaseImage();
            image = createBitmap(dragItem, hasBadge());
            imageSource = getSource();
        }
        return image;
    }

    /**
     * The icon as last drawn for pages (dropped whenever its label, badge count or style
     * changes), else its bitmap.
     */
    private Bitmap getSource() {
        Bitmap drawn = item.getDrawCache();
        return drawn != null ? drawn : item.getIcon();
    }

    private void releaseImage() {
        if (image != null) {
            // The image was made by createBitmap for this drawer, so its memory is freed at once
            // with recycle.
            image.recycle();
            image = null;
        }
        // Clearing the source as well means the next getImage builds a new image even when the
        // icon's bitmap is still the same one.
        imageSource = null;
    }
}
