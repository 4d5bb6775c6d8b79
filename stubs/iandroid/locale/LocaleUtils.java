// Stand-in for the maker's support library: locale helpers.
package iandroid.locale;

import android.icu.util.ULocale;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * True when the locale is written in Latin script, the only script the app's custom
     * typefaces carry. The script is the locale's own or, when it names none, its likely one.
     */
    public static boolean supportsCustomTypeface(Locale locale) {
        String script = ULocale.addLikelySubtags(ULocale.forLocale(locale)).getScript();
        return "Latn".equals(script);
    }
}
