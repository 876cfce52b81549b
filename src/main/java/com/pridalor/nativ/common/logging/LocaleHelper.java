/*
 * Picks a language code for the app. While useFixedLocale is set, getLocale returns "iw" at once.
 * Otherwise a stored "current_local" preference wins if present. If none is stored, the device
 * language is mapped to one of "iw", "ru", "ar", "de" or "fr", and anything else becomes "en-us".
 */
package com.pridalor.nativ.common.logging;

import com.pixplicity.easyprefs.library.Prefs;
import com.pridalor.nativ.NativApplication;

public class LocaleHelper {
    static private boolean useFixedLocale = true;

    public static String getLocale() {

        if (useFixedLocale) return "iw";

        String localStr = Prefs.getString("current_local", null);

        if (localStr == null) {
            String currentLocal = NativApplication.getAppContext().getResources().getConfiguration().locale.getLanguage();

            // Both "iw" and "he" map to "iw", because Java's Locale has reported Hebrew under the
            // older code "iw". Prefix matching on the lowercased language keeps the mapping to
            // that one code.
            if (currentLocal.toLowerCase().startsWith("iw") || currentLocal.toLowerCase().startsWith("he"))
                localStr = "iw";
            else if (currentLocal.toLowerCase().startsWith("ru"))
                localStr = "ru";
            else if (currentLocal.toLowerCase().startsWith("ar"))
                localStr = "ar";
            else if (currentLocal.toLowerCase().startsWith("de"))
                localStr = "de";
            else if (currentLocal.toLowerCase().startsWith("fr"))
                localStr = "fr";
            else
                localStr = "en-us";
        }

        return localStr;
    }
}
