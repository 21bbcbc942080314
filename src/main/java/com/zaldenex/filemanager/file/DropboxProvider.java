package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

/**
 * The files of a Dropbox account (key: its saved key in the DROPBOX AccountStore).
 */
public class DropboxProvider extends CloudProvider {

    public DropboxProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The saved accounts of this location.
     */
    public static AccountStore getAccounts(Context context) {
        return AccountStore.forLocation(context, FileLocation2.DROPBOX);
    }

    /**
     * The saved accounts of this location, looked up by key.
     */
    public static AccountStore getInstance(Context context) {
        return getAccounts(context);
    }

    /**
     * Called when the Dropbox screen resumes, to finish a sign-in started outside the app. The
     * sign-in finishes inside the app, so nothing is left to finish.
     */
    public void resume() {
    }
}
