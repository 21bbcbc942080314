package android.support.v7.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Stand-in for the (obfuscated) Android support library (v7) PreferenceFragmentCompat, over
 * android.preference.PreferenceFragment.
 * onCreate calls onCreatePreferences.
 */
public abstract class PreferenceFragmentCompat extends PreferenceFragment {

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stub always passes a null rootKey, while the library passes the fragment's
        // preference-root argument.
        onCreatePreferences(savedInstanceState, null);
    }

    /** addPreferencesFromResource */
    public void b(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return (Preference) super.findPreference(key);
    }

    /** getPreferenceManager */
    public PreferenceManager b() {
        return new PreferenceManager(getPreferenceManager());
    }
}
