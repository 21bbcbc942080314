/*
 * Shows one Dropbox account's files through the shared FileListFragment list. A connect result is
 * acted on only while the fragment is added: success goes to onConnectSuccess, failure shows a
 * long toast and the error view, and either outcome is sent to Tracker as a network/cloud event.
 */
package com.zaldenex.filemanager.fragment;

import android.widget.Toast;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.Tracker;
import com.zaldenex.filemanager.file.DropboxProvider;
import com.zaldenex.filemanager.file.FileItem;
import com.fenvoLio.fileManagerPro.R;

/**
 * Browses the Dropbox account chosen by getLocationKey(); the root title is that account's display
 * name.
 */
public class DropboxFragment extends FileListFragment {

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.DROPBOX;
    }

    @Override
    protected String getRootTitle() {
        return DropboxProvider.getInstance(getAppContext()).getAccount(getLocationKey()).getDisplayName();
    }

    @Override
    protected boolean isRootSupported() {
        return false;
    }

    @Override
    protected void onFileSelected(FileItem fi) {
        super.onFileSelected(fi);
        // Removed after super.onFileSelected on each selection, so compress and extract never
        // appear in the more menu for this location.
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }

    @Override
    public void onConnectResult(boolean result, Object obj) {
        // getString and getActivity need an attached fragment, so a late callback is ignored,
        // tracking included.
        if (isAdded()) {
            String resultStr;
            if (result) {
                resultStr = "success";
                onConnectSuccess();
            } else {
                resultStr = "failure";
                String s = getString(R.string.connection_failed, FileLocation2.DROPBOX);
                Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
                showError(true, "on_connect_result");
            }
            Tracker.getInstance().event("network", "cloud")
                    .param("loc", getLocationType().getName())
                    .param("result", resultStr).send();
        }
    }

    @Override
    public void onResume() {
        // super.onResume runs first, then the provider is resumed; the cast requires the file
        // helper's provider to be a DropboxProvider.
        super.onResume();
        ((DropboxProvider) getFileHelper().getProvider()).resume();
    }

    @Override
    public void onConnected() {
    }
}
