package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the (obfuscated) Android support library (v7) Preference, over
 * android.preference.Preference. Its binding is passed on as onBindViewHolder(PreferenceViewHolder).
 */
public class Preference extends android.preference.Preference {
    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        onBindViewHolder(new PreferenceViewHolder(view));
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
    }

    /** setVisible: the app only hides, which takes the preference off its screen. */
    public void a(boolean visible) {
        if (!visible && getParent() != null) {
            getParent().removePreference(this);
        }
    }

    /** setSummary */
    public void a(CharSequence summary) {
        setSummary(summary);
    }

    /** setSummary */
    public void c(CharSequence summary) {
        setSummary(summary);
    }
}
