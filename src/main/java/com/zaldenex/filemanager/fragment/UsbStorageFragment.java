/*
 * Lists files on USB storage and closes itself when that storage goes away. A local broadcast
 * receiver watches the storage status and, once the USB status is NOT_AVAILABLE, clears the list
 * and asks MainActivity to remove the location. On a connect result, success reloads the list and
 * failure shows a toast and finishes.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.StorageMonitor;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.settings.Preferences;
import com.zaldenex.filemanager.util.LocalBroadcastHelper;
import com.fenvoLio.fileManagerPro.R;

public class UsbStorageFragment extends FileListFragment {

    BroadcastReceiver usbReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A new receiver is made on each attach and removed in onDetach().
        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Preferences pref = Preferences.getInstance();
                // Only NOT_AVAILABLE acts; AVAILABLE and any other status leave the list as it is.
                if (pref.getStatus(Preferences.Type.USB_DEVICE) !=
                    Preferences.Status.AVAILABLE) {
                    if (pref.getStatus(Preferences.Type.USB_DEVICE) ==
                            Preferences.Status.NOT_AVAILABLE) {
                        // getActivity() is used below, so this runs only while isAdded() returns true.
                        if (isAdded()) {
                            clearFiles();
                            ((MainActivity)getActivity()).removeLocation(getLocationType(), getLocationKey(), "usb_storage");
                        }
                    }
                }
            }
        };
        // The receiver listens for the local storage status action through LocalBroadcastHelper,
        // not a system broadcast.
        LocalBroadcastHelper.getInstance().registerReceiver("local.intent.action.LOCAL_STORAGE_STATUS_CHANGED", usbReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // The storage status is refreshed before super.onResume() runs.
        StorageMonitor.getInstance().refresh();
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Checking for null and clearing the field make a second onDetach() do nothing.
        if (usbReceiver != null) {
            LocalBroadcastHelper.getInstance().unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
    }

    @Override
    protected String getRootTitle() {
        // The title comes from the string resource of the USBSTORAGE location type.
        return getString(getLocationType().getTitleResId());
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public FileLocation2 getLocationType() {
        return FileLocation2.USBSTORAGE;
    }

    @Override
    protected void onFileSelected(FileItem currentFile) {
        super.onFileSelected(currentFile);
        // These three items are hidden rather than removed, so they stay in the menu but are not
        // shown.
        getMoreMenu().getMenu().findItem(R.id.menu_bookmark).setVisible(false);
        getMoreMenu().getMenu().findItem(R.id.menu_compress).setVisible(false);
        getMoreMenu().getMenu().findItem(R.id.menu_extract).setVisible(false);
    }

    @Override
    public void onConnectResult(boolean connect, Object data) {
        if (connect) {
            getStatusBar().onConnected();
            reload();
        } else {
            // A String result is shown as is; anything else gives the generic connection_failed
            // message with this location's title.
            if (data instanceof String) {
                Toast.makeText(getActivity(), (String) data, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.connection_failed, getString(getLocationType().getTitleResId())),Toast.LENGTH_LONG).show();
            }
            // After a failed connect the fragment finishes, with "on_connect_result" as the
            // reason.
            finishWithReason(true, "on_connect_result");
        }
    }

    @Override
    public void onDisconnect() {
    }

}
