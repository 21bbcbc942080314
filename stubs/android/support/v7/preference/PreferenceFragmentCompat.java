package android.support.v7.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Stand-in for the (obfuscated) Android support library (v7) PreferenceFragmentCompat, over
 * android.preference.PreferenceFragment (so it is an android.app.Fragment, not a support Fragment).
 * onCreate calls a(Bundle), which calls onCreatePreferences; onResume/onPause call y()/z().
 */
public abstract class PreferenceFragmentCompat extends PreferenceFragment {

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
        onCreatePreferences(savedInstanceState, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        y();
    }

    @Override
    public void onPause() {
        super.onPause();
        z();
    }

    /** onResume */
    public void y() {
    }

    /** onPause */
    public void z() {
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

    /** getContext */
    public Context m() {
        return getContext();
    }
}
