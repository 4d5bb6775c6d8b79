// Stand-in for the maker's support library: a small pool of Paint objects.
package util.graphics.pool;

import android.graphics.Paint;

import java.util.ArrayDeque;

public final class PaintPool {
    private static final int MAX = 8;
    private static final ArrayDeque<Paint> POOL = new ArrayDeque<Paint>();

    private PaintPool() {
    }

    /**
     * A paint as new Paint(flags) gives it.
     */
    public static Paint obtain(int flags) {
        Paint paint;
        synchronized (POOL) {
            paint = POOL.poll();
        }
        if (paint == null) {
            return new Paint(flags);
        }
        paint.reset();
        paint.setFlags(paint.getFlags() | flags);
        return paint;
    }

    public static void recycle(Paint paint) {
        synchronized (POOL) {
            if (POOL.size() < MAX) {
                POOL.push(paint);
            }
        }
    }
}
