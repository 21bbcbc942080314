package android.support.v7.preference;

import android.view.View;

/**
 * Stand-in for the Android support library (v7) PreferenceViewHolder: the bound preference view.
 */
public class PreferenceViewHolder {
    public final View itemView;

    PreferenceViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
