package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.IOException;
import java.util.List;

/**
 * The files of an SFTP server (key: its saved key in the SFTP AccountStore).
 * No connection is made yet: listing and lookups fail with "not connected" until the issue
 * that brings this location fills them in.
 */
public class SftpProvider extends Provider {

    public SftpProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The saved servers of this location, looked up by key.
     */
    public static AccountStore getInstance(Context context) {
        return AccountStore.forLocation(context, FileLocation2.SFTP);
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
