// Stand-in for the maker's support library: drawable helpers.
package util.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * Draws the src region of the drawable, taken at its intrinsic size, stretched into dst.
     * The drawable's bounds and the canvas are left as they were.
     */
    public static void drawRegion(Drawable drawable, Rect src, Canvas canvas, Rect dst) {
        if (src.isEmpty() || dst.isEmpty()) {
            return;
        }
        Rect oldBounds = drawable.copyBounds();
        float scaleX = (float) dst.width() / src.width();
        float scaleY = (float) dst.height() / src.height();
        int save = canvas.save();
        canvas.clipRect(dst);
        canvas.translate(dst.left - src.left * scaleX, dst.top - src.top * scaleY);
        canvas.scale(scaleX, scaleY);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        canvas.restoreToCount(save);
        drawable.setBounds(oldBounds);
    }
}
