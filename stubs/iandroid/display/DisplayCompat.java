// Stand-in for the maker's support library: display size helpers.
package iandroid.display;

import android.graphics.Point;
import android.view.Display;

public final class DisplayCompat {

    private DisplayCompat() {
    }

    /**
     * The size available to the app, without the system decorations.
     */
    public static void getSize(Display display, Point size) {
        display.getSize(size);
    }

    /**
     * The full size of the display, system decorations included.
     */
    public static void getRealSize(Display display, Point size) {
        display.getRealSize(size);
    }
}
