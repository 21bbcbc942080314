package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

/**
 * The files of a Google Drive account (key: its saved key in the GOOGLEDRIVE AccountStore).
 */
public class GoogleDriveProvider extends CloudProvider {

    public GoogleDriveProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The saved accounts of this location.
     */
    public static AccountStore getAccounts(Context context) {
        return AccountStore.forLocation(context, FileLocation2.GOOGLEDRIVE);
    }

    /**
     * The saved accounts of this location, looked up by key.
     */
    public static AccountStore getInstance(Context context) {
        return getAccounts(context);
    }
}
