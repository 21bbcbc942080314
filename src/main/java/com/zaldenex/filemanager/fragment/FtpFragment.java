/*
 * Browses one FTP account and stays registered with ConnectionMonitor for its lifetime. Loading
 * starts from onStartLoad, which prepares the file helper and lists the folder itself, so nothing
 * is left for onConnectSuccess. Every connect result updates the file helper and marks the
 * connection active before the isAdded check; only the user-facing handling waits for an attached
 * fragment.
 */
package com.zaldenex.filemanager.fragment;

import android.os.Bundle;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.FtpProvider;
import com.zaldenex.filemanager.network.ConnectionMonitor;
import com.fenvoLio.fileManagerPro.R;

/**
 * FTP browsing fragment, registered with ConnectionMonitor from onCreate until onDetach.
 */
public class FtpFragment extends FileListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionMonitor.getInstance().register(this);
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.FTP;
    }

    @Override
    protected String getRootTitle() {
        return FtpProvider.getInstance(getAppContext()).getAccount(getLocationKey()).getDisplayName();
    }

    @Override
    protected boolean isRootSupported() {
        return false;
    }

    @Override
    protected void onFileSelected(FileItem fi) {
        super.onFileSelected(fi);
        getMoreMenu().getMenu().removeItem(R.id.menu_compress);
        getMoreMenu().getMenu().removeItem(R.id.menu_extract);
    }

    @Override
    public void onConnectResult(boolean result, Object obj) {
        getFileHelper().onConnectResult();
        ConnectionMonitor.getInstance().markActive(getConnectionKey());
        if (isAdded()) {
            // handleConnectResult receives the account's label, not the display name used as the
            // root title.
            handleConnectResult(result, obj, FtpProvider.getInstance(getAppContext()).getAccount(getLocationKey()).getLabel());
        }
    }

    @Override
    public void onConnected() {
        getFileHelper().onConnected();
    }

    @Override
    public void onStartLoad() {
        // The order matters: the base class runs first, the helper is told a load is starting,
        // then onLoadData lists the folder.
        super.onStartLoad();
        getFileHelper().onStartLoad();
        onLoadData();
    }

    @Override
    public void onConnectSuccess() {
        // onStartLoad has listed the folder already.
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistered after super.onDetach, pairing with the register in onCreate.
        ConnectionMonitor.getInstance().unregister(this);
    }
}
