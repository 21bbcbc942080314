package com.zaldenex.filemanager.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvoLio.fileManagerPro.R;

/**
 * A bar of buttons (one per item: its id, title and icon) in a layout of the screen: the paste bar
 * of MainActivity and the selection bars of the list screens.
 */
public class BottomMenu {

    private final android.app.Activity activity;
    private final ViewGroup layout;

    public BottomMenu(android.app.Activity activity, View layout) {
        this.activity = activity;
        this.layout = (ViewGroup) layout;
    }

    public void addItem(int id, int titleRes, int iconRes, View.OnClickListener listener) {
        Button item = (Button) LayoutInflater.from(activity).inflate(R.layout.bottom_menu_item, layout, false);
        item.setId(id);
        item.setText(titleRes);
        item.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        item.setOnClickListener(listener);
        layout.addView(item);
    }

    public void setOnItemClickListener(int id, View.OnClickListener listener) {
        layout.findViewById(id).setOnClickListener(listener);
    }

    public void setItemEnabled(int id, boolean enabled) {
        View item = layout.findViewById(id);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    public void setItemVisibility(int id, int visibility) {
        View item = layout.findViewById(id);
        if (item != null) {
            item.setVisibility(visibility);
        }
    }

    public void setVisibility(int visibility) {
        layout.setVisibility(visibility);
    }

    /**
     * Enables every item again, before the caller disables the ones that don't apply.
     */
    public void refresh() {
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setEnabled(true);
        }
    }
}
