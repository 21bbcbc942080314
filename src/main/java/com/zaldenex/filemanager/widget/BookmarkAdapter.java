/*
 * Shows the saved bookmarks as rows, each reusing the file-row layout with its size and date
 * hidden and an added check box. The row name comes from the location's account store when an
 * account is saved under the bookmark's key, else from the location's title. The check box only
 * mirrors the hosting list's checked state and reports taps to the CheckListener, which decides
 * what to check.
 */
package com.zaldenex.filemanager.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.bookmark.Bookmark;
import com.zaldenex.filemanager.file.AccountStore;
import com.fenvoLio.fileManagerPro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved servers or cloud accounts as rows: the location's icon, the saved display name and,
 * when showCheck is set, a check box that toggles the row's check in the list.
 */
public class BookmarkAdapter extends BaseAdapter {

    public interface CheckListener {
        void onCheckClick(int position);
    }

    private final Activity activity;
    private final CheckListener checkListener;
    private final boolean showCheck;
    /**
     * The adapter's own copy of the bookmarks, so changes to the caller's list are not seen until
     * setItems runs again.
     */
    private final List<Bookmark> items = new ArrayList<Bookmark>();

    public BookmarkAdapter(Activity activity, CheckListener checkListener, boolean showCheck) {
        this.activity = activity;
        this.checkListener = checkListener;
        this.showCheck = showCheck;
    }

    /**
     * Replaces all rows; a null list leaves the adapter empty rather than failing.
     */
    public void setItems(List<Bookmark> bookmarks) {
        items.clear();
        if (bookmarks != null) {
            items.addAll(bookmarks);
        }
        notifyDataSetChanged();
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
        // Ids are just positions, so they shift when setItems changes the order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The check box is built only when a row is first inflated; recycled rows already carry
        // it. The cast needs list_item_file's root to be a LinearLayout.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_file, parent, false);
            view.findViewById(R.id.size).setVisibility(View.GONE);
            view.findViewById(R.id.date).setVisibility(View.GONE);
            CheckBox check = new CheckBox(activity);
            // Not focusable, so a tap on the row still reaches the list.
            check.setFocusable(false);
            // The tag is how a recycled row finds its check box again below, since the box has no
            // resource id.
            check.setTag("check");
            ((LinearLayout) view).addView(check);
        }
        Bookmark bookmark = items.get(position);
        FileLocation2 location = bookmark.getLocation();
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(location.getIconResId());
        ((TextView) view.findViewById(R.id.name)).setText(getName(location, bookmark.getKey()));

        CheckBox check = (CheckBox) view.findViewWithTag("check");
        check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        // The box copies the list's checked state: if position 3 is checked in the ListView, row 3
        // shows checked. Under a parent that is not an AbsListView it is always unchecked.
        check.setChecked(parent instanceof AbsListView
                && ((AbsListView) parent).isItemChecked(position));
        // A new listener is set on every bind, so a recycled row reports its current position, not
        // the one it was first built for.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onCheckClick(position);
                }
            }
        });
        return view;
    }

    /**
     * The saved account's name (its display name, else its account name); the location's title
     * when it has no saved account under key.
     */
    private String getName(FileLocation2 location, int key) {
        // A null store or no account under the key both fall back to the location's title.
        AccountStore store = AccountStore.forLocation(activity, location);
        AccountStore.Account account = store == null ? null : store.getAccount(key);
        if (account != null && account.getLabel() != null) {
            return account.getLabel();
        }
        return activity.getString(location.getTitleResId());
    }
}
