// Stand-in for the maker's support library: shared object pools.
package common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayDeque;

public final class Pools {
    /** Decode options, handed out with their inputs at the defaults. */
    public static final OptionsPool options = new OptionsPool();

    private Pools() {
    }

    public static final class OptionsPool {
        private static final int MAX = 4;
        private final ArrayDeque<BitmapFactory.Options> pool =
                new ArrayDeque<BitmapFactory.Options>();

        OptionsPool() {
        }

        public synchronized BitmapFactory.Options acquire() {
            BitmapFactory.Options opts = pool.poll();
            return opts != null ? opts : new BitmapFactory.Options();
        }

        /**
         * Resets the inputs a decode reads, so the next acquire gets default options. Null is
         * ignored.
         */
        public synchronized void release(BitmapFactory.Options opts) {
            if (opts == null || pool.size() >= MAX) {
                return;
            }
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 0;
            opts.inBitmap = null;
            opts.inMutable = false;
            opts.inScaled = true;
            opts.inPremultiplied = true;
            opts.inDensity = 0;
            opts.inTargetDensity = 0;
            opts.inScreenDensity = 0;
            pool.push(opts);
        }
    }
}
