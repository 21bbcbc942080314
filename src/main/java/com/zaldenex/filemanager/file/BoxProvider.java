package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.IOException;
import java.util.List;

/**
 * The files of a Box account (key: its saved key in the BOX AccountStore).
 * No connection is made yet: listing and lookups fail with "not connected" until the issue
 * that brings this location fills them in.
 */
public class BoxProvider extends Provider {

    public BoxProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The saved accounts of this location.
     */
    public static AccountStore getAccounts(Context context) {
        return AccountStore.forLocation(context, FileLocation2.BOX);
    }

    @Override
    public List<FileItem> listFiles(String path) throws IOException {
        throw new IOException("not connected");
    }

    @Override
    public FileItem getFile(String path) throws IOException {
        throw new IOException("not connected");
    }
}
