package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The recycle bin: the hidden folder FileLocation.RECYCLE_BIN_DIR at the top of the main storage
 * root. Its root path lists what that folder holds (nothing while the folder doesn't exist); any
 * other path lists the folder at that path.
 */
public class RecycleBinProvider extends Provider {

    public RecycleBinProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    @Override
    public List<FileItem> listFiles(String path) throws IOException {
        List<FileItem> items = new ArrayList<>();
        File dir = path.equals(getRootPath())
                ? new File(LocalStorageProvider.getMainStorageRoot(), FileLocation.RECYCLE_BIN_DIR) : new File(path);
        if (!dir.exists() && path.equals(getRootPath())) {
            return items;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("Can't read " + dir);
        }
        for (File file : files) {
            items.add(LocalStorageProvider.itemFor(getContext(), getLocation(), file));
        }
        return items;
    }

    @Override
    public FileItem getFile(String path) throws IOException {
        return LocalStorageProvider.itemFor(getContext(), getLocation(), new File(path));
    }
}
