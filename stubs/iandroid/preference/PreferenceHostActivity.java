// Stand-in for the maker's support library: an activity that shows one preference fragment.
package iandroid.preference;

import android.app.Activity;
import android.app.Fragment;

public class PreferenceHostActivity extends Activity {

    /**
     * Puts the fragment in the activity's content, in place of whatever was there.
     */
    public void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
