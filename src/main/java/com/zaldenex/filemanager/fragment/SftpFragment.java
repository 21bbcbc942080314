package com.zaldenex.filemanager.fragment;

import android.os.Bundle;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.SftpProvider;
import com.zaldenex.filemanager.network.ConnectionMonitor;
import com.fenvoLio.fileManagerPro.R;

/**
 * File list for one SFTP server. getLocationKey() is the key passed to getServer for both the label
 * and the name.
 */
public class SftpFragment extends FileListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDetach().
        ConnectionMonitor.getInstance().register(this);
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.SFTP;
    }

    @Override
    protected String getRootTitle() {
        return SftpProvider.getInstance(getAppContext()).getServer(getLocationKey()).getLabel();
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected void onFileSelected(FileItem currentFile) {
        super.onFileSelected(currentFile);
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }

    @Override
    public void onConnectResult(boolean connect, Object data) {
        // The status bar and the active mark are updated even when isAdded() is false. Only result
        // handling needs isAdded().
        getStatusBar().onConnected();
        ConnectionMonitor.getInstance().markActive(getConnectionKey());
        if (isAdded()) {
            handleConnectResult(connect, data, SftpProvider.getInstance(getAppContext()).getServer(getLocationKey()).getName());
        }
    }

    @Override
    public void onDisconnect() {
        getStatusBar().onDisconnected();
    }

    @Override
    public void onShow() {
        super.onShow();
        getStatusBar().refresh();
        // Every show refreshes the status bar and reloads the files.
        reload();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        ConnectionMonitor.getInstance().unregister(this);
    }
}
