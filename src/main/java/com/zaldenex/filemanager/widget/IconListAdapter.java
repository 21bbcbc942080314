/*
 * Holds rows of an icon and a name in two lists that add keeps in step, one entry per row at the
 * same index. getItem returns only the name, and each row is drawn into the file-row layout.
 */
package com.zaldenex.filemanager.widget;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoLio.fileManagerPro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an icon and a name, for the lists that show no files (Home, apps).
 */
public class IconListAdapter extends BaseAdapter {

    /**
     * Index i of icons belongs to index i of names; only add changes either list.
     */
    private final List<Drawable> icons = new ArrayList<>();
    private final List<CharSequence> names = new ArrayList<>();

    public void add(Drawable icon, CharSequence name) {
        icons.add(icon);
        names.add(name);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public CharSequence getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place; otherwise the file-row layout is inflated from the
        // parent's context.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_file, parent, false);
        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(icons.get(position));
        ((TextView) row.findViewById(R.id.name)).setText(names.get(position));
        return row;
    }
}
