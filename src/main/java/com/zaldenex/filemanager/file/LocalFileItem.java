/*
 * Wraps one java.io.File whose name, absolute path, type, size, time and permissions are read from
 * the file system on each call, so they follow changes on disk, while the location is fixed when
 * the item is made.
 */
package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;

/**
 * A file or folder on local storage.
 */
public class LocalFileItem extends FileItem {

    private final FileLocation2 location;
    private final File file;

    public LocalFileItem(Context context, FileLocation2 location, File file) {
        super(context);
        this.location = location;
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public long getSize() {
        // Folders report 0 here; FolderSizeProvider's items override this with the sum of what
        // they hold.
        return file.isDirectory() ? 0 : file.length();
    }

    @Override
    public long getLastModified() {
        return file.lastModified();
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }

    @Override
    public boolean canWrite() {
        return file.canWrite();
    }

    @Override
    public FileLocation2 getLocation() {
        return location;
    }
}
