package android.support.v7.preference;

import android.content.SharedPreferences;

/**
 * Stand-in for the (obfuscated) Android support library (v7) PreferenceManager, over the
 * fragment's android.preference.PreferenceManager.
 */
public class PreferenceManager {
    private final android.preference.PreferenceManager manager;

    PreferenceManager(android.preference.PreferenceManager manager) {
        this.manager = manager;
    }

    /** getSharedPreferences */
    public SharedPreferences H() {
        return manager.getSharedPreferences();
    }

    /** findPreference */
    public android.preference.Preference b(CharSequence key) {
        return manager.findPreference(key);
    }
}
