// Stand-in for the maker's support library: a drawable reporting a fixed intrinsic size.
package iandroid.graphics.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Draws the wrapped drawable, but reports the given width and height as its intrinsic size, so
 * every icon of a list takes the same room.
 */
public class FixedSizeDrawable extends DrawableWrapper {
    private final int width;
    private final int height;

    public FixedSizeDrawable(Drawable drawable, int width, int height) {
        super(drawable);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
