/*
 * Lists the largest folders for the location picked by getLocationKey, using a recursive listing
 * in the fixed RecursiveDown order with a size column and multi-select. Grid mode, sorting, search
 * and root access are turned off. Compress and extract are hidden from the more menu on each file
 * selection.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.SortOrder;
import com.fenvoLio.fileManagerPro.R;

public class LargeFoldersFragment extends FileListFragment {

    /**
     * The collector is looked up by nav index on each call. It is acquired in onAttach, paused in
     * onPause and released in onDetach.
     */
    FileLocation getStatsCollector() {
        // Each call repeats the lookup from getLocationKey, so register, invalidate and release
        // follow the current key.
        return FileLocation.getFileLocation(FileLocation.getLocation(getLocationKey()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getStatsCollector().register();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getStatsCollector().release();
    }

    @Override
    protected String getRootTitle() {
        return getString(getLocationType().getTitleResId());
    }

    @Override
    protected boolean isRootSupported() {
        return false;
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.LARGE_FOLDERS;
    }

    @Override
    protected void onFileSelected(FileItem fi) {
        super.onFileSelected(fi);
        // The items are hidden, not removed; findItem returns null if the more menu lacks either
        // item, so both must be present.
        getMoreMenu().getMenu().findItem(R.id.menu_compress).setVisible(false);
        getMoreMenu().getMenu().findItem(R.id.menu_extract).setVisible(false);
    }

    @Override
    protected boolean isGridMode() {
        return false;
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    protected boolean isRecursive() {
        return true;
    }

    @Override
    protected boolean hasSizeColumn() {
        return true;
    }

    @Override
    protected boolean isMultiSelect() {
        return true;
    }

    @Override
    public void onPause() {
        // Invalidated before super.onPause rather than after it.
        getStatsCollector().invalidate();
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the refresh menu is inflated; super is not called.
        inflater.inflate(R.menu.list_refresh, menu);
    }

    @Override
    protected SortOrder getSortOrder(Context context) {
        // A fixed order that ignores the context, paired with isRecursive returning true.
        return SortOrder.fromName("RecursiveDown");
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public void onConnectResult(boolean result, Object obj) {
    }

    @Override
    public void onConnected() {
    }

}
