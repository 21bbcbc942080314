package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the (obfuscated) Android support library (v7) ListPreference, over
 * android.preference.ListPreference (a "%s" summary shows the chosen entry).
 */
public class ListPreference extends android.preference.ListPreference {

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setSummary */
    public void a(CharSequence summary) {
        setSummary(summary);
    }
}
