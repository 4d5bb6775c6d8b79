// Stand-in for the maker's support library: view helpers.
package iandroid.view;

import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Turns the view's drawing cache on or off; off also drops the cached bitmap.
     */
    public static void setCacheEnabled(View view, boolean enabled) {
        view.setDrawingCacheEnabled(enabled);
    }
}
