/*
 * Builds, once in the constructor, one Bookmark for each location whose parent is TOOL, in the
 * order FileLocation2.values() lists them. getView reuses convertView when given one and otherwise
 * inflates the file-row layout. It then fills the icon and title from the bookmark's location.
 */
package com.zaldenex.filemanager.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.bookmark.Bookmark;
import com.fenvoLio.fileManagerPro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tools (locations whose parent is TOOL) as grid cells; each item is the tool's Bookmark.
 */
public class ToolGridAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Bookmark> items = new ArrayList<Bookmark>();

    public ToolGridAdapter(Activity activity) {
        this.activity = activity;
        for (FileLocation2 location : FileLocation2.values()) {
            if (location.getParent() == FileLocation2.TOOL) {
                items.add(Bookmark.create(activity, location));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the list never changes after construction, so ids stay
        // stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_file, parent, false);
            // Hidden only when a row is inflated; a reused row already has them hidden, and
            // binding never shows them again.
            view.findViewById(R.id.size).setVisibility(View.GONE);
            view.findViewById(R.id.date).setVisibility(View.GONE);
        }
        FileLocation2 location = items.get(position).getLocation();
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(location.getIconResId());
        ((TextView) view.findViewById(R.id.name)).setText(location.getTitleResId());
        return view;
    }
}
