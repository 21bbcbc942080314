/*
 * A preference that looks up the RadioGroup with id view_type in its bound layout and tells a
 * registered listener after each bind, so callers configure the group only once its view exists.
 */
package com.fenvoLio.fileManagerPro;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class RadioGroupPreference extends Preference {

    private RadioGroup radioGroup;

    private OnBindListener listener;

    public RadioGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Re-read on every bind because the holder's views may be recycled, so a stale reference
        // would point at another row.
        radioGroup = (RadioGroup) holder.findViewById(R.id.view_type);
        if (listener != null) listener.onBind();
    }

    /**
     * Returns null until the first bind has run.
     */
    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    public void setOnBindListener(OnBindListener listener) {
        this.listener = listener;
    }

    public interface OnBindListener {
        void onBind();
    }
}
