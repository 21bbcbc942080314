package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.IOException;
import java.util.List;

/**
 * The files of a server, cloud account or device reached over a connection (key: its saved key in
 * the location's AccountStore). No connection is made yet: listing and lookups fail with "not
 * connected" until the issue that brings the location fills them in.
 */
public abstract class RemoteProvider extends Provider {

    public RemoteProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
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
