// Stand-in for the maker's support library: a preference fragment, handing on to
// android.preference.PreferenceFragment.
package iandroid.preference;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;

/**
 * Adds to android.preference.PreferenceFragment the two helpers the app's settings screens use.
 */
public abstract class PreferenceFragment extends android.preference.PreferenceFragment {

    /**
     * The preferences this fragment's screen reads and writes (the app's default ones).
     */
    public SharedPreferences getSharedPreferences() {
        return getPreferenceManager().getSharedPreferences();
    }

    /**
     * Takes the preference with this key off the screen, wherever it is nested. A key not on the
     * screen changes nothing.
     */
    public void removePreference(String key) {
        Preference preference = findPreference(key);
        if (preference != null) {
            PreferenceGroup parent = preference.getParent();
            if (parent != null) {
                parent.removePreference(preference);
            }
        }
    }
}
