// Stand-in for the maker's support library: a drawable showing one region of a bitmap.
package iandroid.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the given region of the bitmap stretched over its bounds. Its intrinsic size is the
 * region's size.
 */
public class BitmapRegion extends Drawable {
    private final Bitmap bitmap;
    private final Rect region;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * The region is copied, so the caller may reuse its Rect.
     */
    public BitmapRegion(Bitmap bitmap, Rect region) {
        this.bitmap = bitmap;
        this.region = new Rect(region);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, region, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return region.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return region.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return bitmap.hasAlpha() || paint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT
                : PixelFormat.OPAQUE;
    }
}
