package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

/**
 * The files of an FTP server (key: its saved key in the FTP AccountStore).
 */
public class FtpProvider extends RemoteProvider {

    public FtpProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The saved servers of this location, looked up by key.
     */
    public static AccountStore getInstance(Context context) {
        return AccountStore.forLocation(context, FileLocation2.FTP);
    }
}
