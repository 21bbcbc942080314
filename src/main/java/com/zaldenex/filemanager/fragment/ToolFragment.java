/*
 * Shows a grid of Bookmark entries from ToolGridAdapter; a tap hands the chosen bookmark to the
 * listener MainActivity supplies on attach. Pull-to-refresh is turned off, and the path, paste and
 * refresh hooks do nothing. The location is TOOL with key 0.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.bookmark.Bookmark;
import com.zaldenex.filemanager.widget.ToolGridAdapter;
import com.fenvoLio.fileManagerPro.R;

public class ToolFragment extends PasteFragment implements AdapterView.OnItemClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private GridView gridView;
    private ToolGridAdapter adapter;
    private BookmarkSelectListener bookmarkSelectListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched again on each attach, so the listener follows the current activity; the activity
        // must be a MainActivity.
        bookmarkSelectListener = ((MainActivity) activity).getBookmarkListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.gridview_swipe_refresh_layout);
        // The grid sits in a SwipeRefreshLayout, but pulling to refresh is disabled here.
        swipeRefreshLayout.setEnabled(false);
        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);
        adapter = new ToolGridAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                           View view,
                           int position,
                           long id) {
        // Each adapter item must be a Bookmark, or this cast throws.
        Bookmark b = (Bookmark) adapter.getItem(position);
        bookmarkSelectListener.onBookmarkSelected(b);
    }

    @Override
    public void onPathChanged(String path) {
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Returning false leaves back handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.TOOL;
    }

    @Override
    public int getLocationKey() {
        return 0;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void doPaste() {
    }

    /**
     * Implemented by whatever MainActivity returns from getBookmarkListener().
     */
    public interface BookmarkSelectListener {
        void onBookmarkSelected(Bookmark bookmark);
    }

}
