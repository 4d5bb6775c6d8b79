// Stand-in for the maker's support library: a small pool of Canvas objects.
package util.graphics.pool;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayDeque;

public final class CanvasPool {
    private static final int MAX = 4;
    private static final ArrayDeque<Canvas> POOL = new ArrayDeque<Canvas>();

    private CanvasPool() {
    }

    /**
     * A canvas drawing into the bitmap, with its state reset by setBitmap.
     */
    public static Canvas obtain(Bitmap bitmap) {
        Canvas canvas;
        synchronized (POOL) {
            canvas = POOL.poll();
        }
        if (canvas == null) {
            return new Canvas(bitmap);
        }
        canvas.setBitmap(bitmap);
        return canvas;
    }

    /**
     * Lets go of the canvas's bitmap and keeps the canvas for a later obtain.
     */
    public static void recycle(Canvas canvas) {
        canvas.setBitmap(null);
        synchronized (POOL) {
            if (POOL.size() < MAX) {
                POOL.push(canvas);
            }
        }
    }
}
