/*
 * Lists the largest files for the location picked by getLocationKey as a flat multi-select list
 * with a size column and a footer, in the fixed SizeDown order. Grid mode, sorting, search and
 * root access are turned off. The bottom menu swaps rename and more for a properties item, which
 * onFileSelected enables and onSelectionChanged disables.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.SortOrder;
import com.fenvoLio.fileManagerPro.R;

import java.util.List;

public class LargeFilesFragment extends FileListFragment {

    /**
     * The collector is looked up by nav index on each call. It is acquired in onAttach, paused in
     * onPause and released in onDetach.
     */
    FileLocation getStatsCollector() {
        // Each call repeats the lookup from getLocationKey, so register, invalidate and release
        // all follow the fragment's current key.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rename / more は非表示
        bottomMenu.setItemVisibility(R.id.bottom_menu_rename, View.GONE);
        bottomMenu.setItemVisibility(R.id.bottom_menu_more, View.GONE);
        // Clicks on the new properties item go to the shared bottomMenuListener.
        bottomMenu.addItem(R.id.bottom_menu_properties, R.string.menu_properties, R.drawable.ic_info_outline, bottomMenuListener);
    }

    @Override
    protected String getRootTitle() {
        return getString(getLocationType().getTitleResId());
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.LARGE_FILES;
    }

    @Override
    protected void onFileSelected(FileItem fi) {
        super.onFileSelected(fi);
        bottomMenu.setItemEnabled(R.id.bottom_menu_properties, true);
    }

    @Override
    protected void onSelectionChanged(List<FileItem> files) {
        super.onSelectionChanged(files);
        // Runs after super, so any selection change leaves properties disabled until
        // onFileSelected enables it again.
        bottomMenu.setItemEnabled(R.id.bottom_menu_properties, false);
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
    protected boolean hasSizeColumn() {
        return true;
    }

    @Override
    protected boolean isMultiSelect() {
        return true;
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    public void onPause() {
        // Invalidated before super.onPause, while the fragment still counts as resumed.
        getStatsCollector().invalidate();
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the refresh menu is inflated; super is not called, so the parent adds no items
        // here.
        inflater.inflate(R.menu.list_refresh, menu);
    }

    @Override
    protected SortOrder getSortOrder(Context context) {
        // The context is ignored and the order is fixed, which fits isSortable returning false.
        return SortOrder.fromName("SizeDown");
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected boolean isRootSupported() {
        return false;
    }

    @Override
    public void onConnectResult(boolean result, Object obj) {
    }

    @Override
    public void onConnected() {
    }

}
