// Stand-in for EasyPrefs' com.pixplicity.easyprefs.library.Prefs: static access to one
// SharedPreferences store, set up once by Prefs.Builder (in the Application's onCreate).
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps one SharedPreferences in a static field that Builder.build() sets, and each get, put,
 * remove and contains call goes through store(), which throws IllegalStateException until build()
 * has run. Each put or remove commits with apply(), so the value can be read at once while the
 * disk write happens later. When setUseDefaultSharedPreference(true) is set, build() opens the
 * package name plus "_preferences" in MODE_PRIVATE and ignores any name or mode given.
 */
public final class Prefs {

    private static final String DEFAULT_SUFFIX = "_preferences";

    private static volatile SharedPreferences preferences;

    private Prefs() {
    }

    private static SharedPreferences store() {
        SharedPreferences store = preferences;
        if (store == null)
            throw new IllegalStateException("Prefs is not set up: call new Prefs.Builder().setContext(context).build() first");
        return store;
    }

    public static String getString(String key, String defValue) {
        return store().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        store().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return store().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        store().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return store().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        store().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return store().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        store().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        store().edit().remove(key).apply();
    }

    public static boolean contains(String key) {
        return store().contains(key);
    }

    /**
     * Chooses the store: the app's default SharedPreferences when setUseDefaultSharedPreference(true),
     * else the file named by setPrefsName (the package name when none is given), opened in the given
     * mode (MODE_PRIVATE when none is given).
     */
    public static final class Builder {

        private Context context;
        private String prefsName;
        private int mode = -1;
        private boolean useDefault = false;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setPrefsName(String prefsName) {
            this.prefsName = prefsName;
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            this.useDefault = useDefault;
            return this;
        }

        public void build() {
            if (context == null)
                throw new IllegalStateException("Prefs.Builder needs a Context");
            String name = prefsName;
            int openMode = mode == -1 ? Context.MODE_PRIVATE : mode;
            if (useDefault) {
                // The file PreferenceManager.getDefaultSharedPreferences uses.
                name = context.getPackageName() + DEFAULT_SUFFIX;
                openMode = Context.MODE_PRIVATE;
            } else if (TextUtils.isEmpty(name)) {
                name = context.getPackageName();
            }
            preferences = context.getSharedPreferences(name, openMode);
        }
    }
}
