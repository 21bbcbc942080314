package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.IOException;
import java.util.List;

/**
 * The files of a Dropbox account (key: its saved key in the DROPBOX AccountStore).
 * No connection is made yet: listing and lookups fail with "not connected" until the issue
 * that brings this location fills them in.
 */
public class DropboxProvider extends Provider {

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
        return AccountStore.forLocation(context, FileLocation2.DROPBOX);
    }

    @Override
    public List<FileItem> listFiles(String path) throws IOException {
        throw new IOException("not connected");
    }

    @Override
    public FileItem getFile(String path) throws IOException {
        throw new IOException("not connected");
    }

    /**
     * Called when the Dropbox screen resumes, to finish a sign-in started outside the app. There
     * is no sign-in flow yet, so there is nothing to finish.
     */
    public void resume() {
    }
}
