// Stand-in for the maker's support library: the base class of the app's plain activities.
package iandroid.app;

import android.app.Activity;

/**
 * The activities built on it need nothing beyond android.app.Activity.
 */
public class BaseActivity extends Activity {
}
