/*
 * Base for file list fragments that have no search and that drop the compress and extract menu
 * items; subclasses supply the root title and the location type. showRoot() sets the path bar
 * title and reports the location to MainActivity. When no activity is attached yet, it sets
 * pendingOpen and onAttach() sends that report later.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.file.FileItem;
import com.fenvoLio.fileManagerPro.R;

public abstract class BaseFileFragment extends FileListFragment {

    // Set when the activity was not attached yet; the location is updated on attach instead.
    boolean pendingOpen = false;

    @Override
    protected abstract String getRootTitle();

    @Override
    public boolean isSearchEnabled() {
        return false;
    }


    @Override
    public abstract FileLocation2 getLocationType();


    /**
     * The title is set even when detached; only the call into the activity waits for attach.
     */
    public void showRoot() {
        pathBar.setRootTitle(getRootTitle());
        if (getActivity() != null) {
            ((MainActivity)getActivity()).updateLocation(getLocationType(), getLocationKey());
        } else {
            pendingOpen = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingOpen) {
            pendingOpen = false;
            ((MainActivity)activity).updateLocation(getLocationType(), getLocationKey());
        }
    }



    /**
     * Runs after the inherited selection handling, so the two items are removed from the menu it
     * prepared each time a file is selected.
     */
    @Override
    protected void onFileSelected(FileItem currentFile) {
        super.onFileSelected(currentFile);
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onConnectResult(boolean connect, Object data) {
        // The result is handled only while isAdded() returns true.
        if (isAdded()) {
            handleConnectResult(connect, data, getRootTitle());
        }
    }

}
