package android.support.v7.preference;

import android.content.Context;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the (obfuscated) Android support library (v7) Preference, over
 * android.preference.Preference. Its binding is passed on as onBindViewHolder(PreferenceViewHolder).
 */
public class Preference extends android.preference.Preference {
    /** The group this preference was taken out of by a(false). */
    private PreferenceGroup hiddenFrom;

    public Preference(Context context) {
        super(context);
    }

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

    /** setVisible: a hidden preference is taken off its screen. */
    public void a(boolean visible) {
        if (!visible && hiddenFrom == null && getParent() != null) {
            hiddenFrom = getParent();
            hiddenFrom.removePreference(this);
        } else if (visible && hiddenFrom != null) {
            hiddenFrom.addPreference(this);
            hiddenFrom = null;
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
