/*
 * Lists the application cache files of one storage location as a selectable file list with no
 * footer, search or paste target. The FileLocation model is looked up from the location key on
 * every call. It is registered while the fragment is attached and released before each reload.
 * Tapping a row toggles its check state, and the bottom menu drops copy, cut, rename and more and
 * adds a properties item. Properties is disabled on each selection change and enabled again in
 * onFileSelected.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.SortOrder;
import com.fenvoLio.fileManagerPro.R;

import java.util.List;

public class CacheLocation extends FileListFragment {

    ListView listView;

    /**
     * No field holds the model, so each call resolves the location key again.
     */
    FileLocation getModel() {
        return FileLocation.getFileLocation(FileLocation.getLocation(getLocationKey()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregister() in onDetach().
        getModel().register();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getModel().unregister();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listController.setMode(20);
        listView = (ListView) view.findViewById(R.id.list);
    }

    @Override
    protected void setupBottomMenu(View footer) {
        super.setupBottomMenu(footer);
        bottomMenu.setItemVisibility(R.id.bottom_menu_copy, View.GONE);
        bottomMenu.setItemVisibility(R.id.bottom_menu_cut, View.GONE);
        bottomMenu.setItemVisibility(R.id.bottom_menu_rename, View.GONE);
        bottomMenu.setItemVisibility(R.id.bottom_menu_more, View.GONE);
        bottomMenu.addItem(R.id.bottom_menu_properties, R.string.menu_properties, R.drawable.ic_info_outline,
                bottomMenuListener);
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isLongClickEnabled() {
        return true;
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View child, int position, long id) {
        // チェック状態を切り替える
        listView.setItemChecked(position, !listView.isItemChecked(position));
    }

    @Override
    public void reload() {
        // release() runs before the base reload, so the base class reloads from a model that has
        // already been released.
        getModel().release();
        super.reload();

    }

    @Override
    public void onConnectResult(boolean success, Object communicator) {
    }

    @Override
    protected void onSelectionChanged(List<FileItem> selected) {
        super.onSelectionChanged(selected);

        // Any selection change disables properties, and only onFileSelected turns it back on.
        bottomMenu.setItemEnabled(R.id.bottom_menu_properties, false);
    }

    @Override
    protected void onFileSelected(FileItem item) {
        super.onFileSelected(item);

        bottomMenu.setItemEnabled(R.id.bottom_menu_properties, true);
    }

    @Override
    public void onConnectionChanged() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_refresh, menu);
    }

    @Override
    public boolean canPasteHere() {
        return false;
    }

    @Override
    public String getTitle() {
        return getString(getLocationType().getTitleResId());
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.APP_CACHES;
    }

    /**
     * Pull-to-refresh stays on even though isRefreshEnabled returns false.
     */
    @Override
    protected boolean isSwipeRefreshEnabled() {
        return true;
    }

    @Override
    protected SortOrder getSortOrder(Context context) {
        // The order is always the one named RecursiveDown; the context argument is ignored.
        return SortOrder.fromName("RecursiveDown");
    }

}
