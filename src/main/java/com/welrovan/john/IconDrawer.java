/*
 * Paints launcher icons onto a canvas: the bitmap or folder preview, a badge with the count and an
 * ellipsized label, plus a halo behind a pressed icon. draw chooses between blitting an image of
 * the whole icon, made once by getImage and kept on the icon, and drawing the parts every frame
 * through drawAnimated and drawIcon. The paints, rect and transformation are reused across every
 * call, so drawing must stay on one thread.
 */
package com.welrovan.john;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;

/**
 * Draws an icon in its cell, (x, y) being the top left of the icon: the bitmap (a folder's
 * preview), the badge count in a red disc at its top right, and the label under it. The style
 * picks light labels (0) or dark ones (1). Runs on the UI thread.
 */
public class IconDrawer {
    private static final int BADGE_COLOR = 0xffe8312a;

    private final LauncherController controller;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Transformation transformation = new Transformation();
    private final float[] origin = new float[2];
    private final Point position = new Point();
    /**
     * -1 matches no style, so the setStyle(0) in the constructor is not skipped by the early
     * return.
     */
    private int style = -1;
    private boolean scaledWallpaper;

    public IconDrawer(LauncherController controller) {
        this.controller = controller;
        DeviceProfile config = controller.getConfig();
        // Dimmed icons are drawn through the render state's color filter.
        dimPaint.setColorFilter(controller.getRenderState().getColorFilter());
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(config.dpToPx(12f));
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        badgeTextPaint.setTextSize(config.dpToPx(13f));
        badgeTextPaint.setFakeBoldText(true);
        badgeTextPaint.setColor(0xffffffff);
        haloPaint.setColor(0x40000000);
        setStyle(0);
    }

    /**
     * 0: white labels with a dark shadow, for dark backgrounds; 1: dark labels with a light
     * shadow, for light ones.
     */
    public void setStyle(int style) {
        if (this.style == style) {
            return;
        }
        this.style = style;
        float density = controller.getConfig().density;
        if (style == 1) {
            // The shadow radius and offset scale with density. Example: at density 2, style 0 gets
            // a 4 px blur 2 px down.
            labelPaint.setShadowLayer(1.5f * density, 0f, 0.5f * density, 0x99ffffff);
        } else {
            labelPaint.setShadowLayer(2f * density, 0f, density, 0xcc000000);
        }
    }

    /**
     * With the wallpaper kept scaled down to save memory, the drawer keeps no drawn images of its
     * icons either and always draws them part by part.
     */
    public void setScaledWallpaper(boolean scaled) {
        scaledWallpaper = scaled;
    }

    /**
     * Draws the icon at point, where its move animation has it when it plays. With cached, an
     * icon that does not change from frame to frame is drawn from an image of it made once.
     */
    public void draw(AppIcon icon, Canvas canvas, Point point, Paint paint, boolean cached) {
        // An animating icon moves every frame, so its image cannot be reused; with a scaled
        // wallpaper, no image is made at all.
        if (cached && !scaledWallpaper && !icon.isAnimating()) {
            Bitmap image = getImage(icon);
            // The image holds margins for the badge and label, so it is shifted up and left by
            // them to put the icon itself at point.
            canvas.drawBitmap(image, point.x - getImageLeft(), point.y - getImageTop(),
                    paint != null ? paint : bitmapPaint);
        } else {
            drawAnimated(icon, canvas, point.x, point.y, paint);
        }
    }

    /**
     * Draws the icon at (x, y), or where its move animation has it when it plays.
     */
    public void drawAnimated(AppIcon icon, Canvas canvas, int x, int y, Paint paint) {
        Animation animation = icon.animation;
        // getTransformation answers true while the animation still runs; on the frame where it has
        // ended, the icon is drawn at the given (x, y).
        if (animation != null && animation.getTransformation(
                AnimationUtils.currentAnimationTimeMillis(), transformation)) {
            origin[0] = 0f;
            origin[1] = 0f;
            // Mapping (0, 0) through the matrix gives the animation's translation, which replaces
            // x and y outright. The matrix must therefore carry the full position, not an offset.
            transformation.getMatrix().mapPoints(origin);
            x = (int) origin[0];
            y = (int) origin[1];
        }
        drawIcon(icon, canvas, x, y, paint);
    }

    /**
     * Draws the icon at (x, y): the bitmap with paint (darkened when the icon is dimmed and no
     * paint is given), the badge count and the label, both taking the paint's alpha.
     */
    public void drawIcon(AppIcon icon, Canvas canvas, int x, int y, Paint paint) {
        // A paint the caller gives wins over dimming.
        Paint iconPaint = paint != null ? paint : icon.isDimmed() ? dimPaint : bitmapPaint;
        if (icon instanceof FolderIcon) {
            ((FolderIcon) icon).drawPreview(canvas, x, y, iconPaint);
        } else {
            Bitmap bitmap = icon.getIcon();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x, y, iconPaint);
            }
        }
        // Badge and label take only the caller's alpha, not its filter; without a paint they are
        // opaque, even on a dimmed icon.
        int alpha = paint != null ? paint.getAlpha() : 255;
        drawBadge(icon, canvas, x, y, alpha);
        drawLabel(icon, canvas, x, y, alpha);
    }

    /**
     * Draws what lies behind a pressed icon at (x, y): a dark halo around it.
     */
    public void drawBackground(AppIcon icon, Canvas canvas, int x, int y, Paint paint) {
        DeviceProfile config = controller.getConfig();
        float grow = config.highlightThickness;
        // Example: iconWidth 120 and grow 6 give a corner radius of 32.4 and a rect from x - 6 to
        // x + 126.
        float radius = config.iconWidth * 0.22f + grow;
        rect.set(x - grow, y - grow, x + config.iconWidth + grow, y + config.iconHeight + grow);
        // The halo's base alpha 0x40 is scaled by the paint's: a paint alpha of 128 gives 64 * 128
        // / 255 = 32.
        haloPaint.setAlpha(paint != null ? 0x40 * paint.getAlpha() / 255 : 0x40);
        canvas.drawRoundRect(rect, radius, radius, haloPaint);
    }

    private void drawLabel(AppIcon icon, Canvas canvas, int x, int y, int alpha) {
        CharSequence text = icon.getDrawLabel();
        if (text == null) {
            if (icon.label == null) {
                return;
            }
            DeviceProfile config = controller.getConfig();
            // The label is ellipsized once, to the cell width plus the gap less 2 dp, and kept on
            // the icon, so later frames skip the measuring.
            text = TextUtils.ellipsize(icon.label, labelPaint,
                    config.cellWidth + config.horizontalGap - config.dpToPx(2f),
                    TextUtils.TruncateAt.END);
            icon.setDrawLabel(text);
        }
        DeviceProfile config = controller.getConfig();
        // setColor also resets alpha, so the alpha is set after it on every call.
        labelPaint.setColor(style == 1 ? 0xff1c1c1c : 0xffffffff);
        labelPaint.setAlpha(alpha);
        // ascent is negative, so subtracting it puts the top of the text 3 dp below the icon.
        float baseline = y + config.iconHeight + config.dpToPx(3f) - labelPaint.ascent();
        canvas.drawText(text, 0, text.length(), x + config.iconWidth / 2f, baseline, labelPaint);
    }

    /** The diameter of the badge disc. */
    private int getBadgeSize() {
        return controller.getConfig().dpToPx(22f);
    }

    /**
     * A red disc, stretched for long numbers, that reaches a quarter of its height out of the
     * icon's top right corner.
     */
    private void drawBadge(AppIcon icon, Canvas canvas, int x, int y, int alpha) {
        int count = icon.getBadgeCount();
        if (count <= 0) {
            return;
        }
        DeviceProfile config = controller.getConfig();
        String text = Integer.toString(count);
        float size = getBadgeSize();
        // Short numbers keep a disc; longer ones widen it to the text plus half a disc. Example:
        // size 44 and text 40 px wide give a width of 62.
        float width = Math.max(size, badgeTextPaint.measureText(text) + size / 2f);
        // The badge sticks out a quarter of its size past the icon's right and top: with size 44,
        // that is 11 px each way.
        float right = x + config.iconWidth + size / 4f;
        float top = y - size / 4f;
        rect.set(right - width, top, right, top + size);
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(BADGE_COLOR);
        badgePaint.setAlpha(alpha);
        canvas.drawRoundRect(rect, size / 2f, size / 2f, badgePaint);
        // The white ring is drawn over the same rect after the fill. setColor resets alpha again,
        // hence the second setAlpha.
        badgePaint.setStyle(Paint.Style.STROKE);
        badgePaint.setStrokeWidth(config.dpToPx(1.5f));
        badgePaint.setColor(0xffffffff);
        badgePaint.setAlpha(alpha);
        canvas.drawRoundRect(rect, size / 2f, size / 2f, badgePaint);
        badgeTextPaint.setAlpha(alpha);
        // Subtracting half of ascent plus descent centres the glyphs vertically on the disc.
        float baseline = rect.centerY() - (badgeTextPaint.ascent() + badgeTextPaint.descent()) / 2f;
        canvas.drawText(text, rect.centerX(), baseline, badgeTextPaint);
    }

    /** Where the icon's left lies in its image: room for the label and the badge. */
    private int getImageLeft() {
        DeviceProfile config = controller.getConfig();
        // This is half the horizontal gap or the badge's overhang plus one, whichever is larger.
        // Example: gap 30 and badge 44 give max(15, 12) = 15.
        return Math.max((config.horizontalGap + 1) / 2, getBadgeSize() / 4 + 1);
    }

    /** Where the icon's top lies in its image: room for the badge. */
    private int getImageTop() {
        // With a badge size of 44 this is 12, one more than the 11 px overhang.
        return getBadgeSize() / 4 + 1;
    }

    /**
     * The icon drawn once into an image, made again when the icon asked for it (AppIcon.redraw)
     * or the cell size changed.
     */
    private Bitmap getImage(AppIcon icon) {
        DeviceProfile config = controller.getConfig();
        int left = getImageLeft();
        int top = getImageTop();
        // Example: iconWidth 120 and left 15 give an image 150 px wide.
        int width = config.iconWidth + 2 * left;
        int height = config.cellHeight + top;
        Bitmap image = icon.getDrawCache();
        // A size mismatch means the cell or badge size changed, so a new image is made. It is
        // drawn with no paint, so at full alpha, and dimmed if the icon is.
        if (image == null || image.getWidth() != width || image.getHeight() != height) {
            image = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawIcon(icon, new Canvas(image), left, top, null);
            icon.setDrawCache(image);
        }
        return image;
    }
}
