/*
 * Lists files on an SMB location. It registers with ConnectionMonitor from onCreate() to
 * onDetach(), refreshes the status bar and reloads each time it is shown, and passes connect
 * results to handleConnectResult() with the server's name.
 */
package com.zaldenex.filemanager.fragment;

import android.os.Bundle;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.NodeUtils;
import com.zaldenex.filemanager.file.SmbProvider;
import com.zaldenex.filemanager.network.ConnectionMonitor;
import com.fenvoLio.fileManagerPro.R;

/**
 * File list for one SMB server. getLocationKey() is the key passed to getServer for both the label
 * and the name.
 */
public class SmbFragment extends FileListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDetach().
        ConnectionMonitor.getInstance().register(this);
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.SMB;
    }

    @Override
    protected String getRootTitle() {
        return SmbProvider.getInstance(getAppContext()).getServer(getLocationKey()).getLabel();
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    /**
     * Runs after the inherited selection handling, so compress and extract are removed from the
     * menu it prepared.
     */
    @Override
    protected void onFileSelected(FileItem currentFile) {
        super.onFileSelected(currentFile);
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }

    @Override
    public void onConnectResult(boolean connect, Object data) {
        // Marked active even when isAdded() is false; only result handling needs isAdded().
        ConnectionMonitor.getInstance().markActive(getConnectionKey());
        if (isAdded()) {
            handleConnectResult(connect, data, SmbProvider.getInstance(getAppContext()).getServer(getLocationKey()).getName());
        }
    }

    @Override
    public void onDisconnect() {
    }

    /**
     * Each time the fragment is shown, the status bar is refreshed and the list reloaded.
     */
    @Override
    public void onShow() {
        super.onShow();
        getStatusBar().refresh();
        reload();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ConnectionMonitor.getInstance().unregister(this);
    }

    /**
     * Sharing needs a current file that is not the root: no file or the root gives false, and a
     * file below the root gives true.
     */
    @Override
    public boolean isShareable() {
        FileItem item = getCurrentFile();
        return item != null && !NodeUtils.isRoot(item);
    }
}
