package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Files changed in the last 7 days (DAYS) anywhere under the main storage root (the root path),
 * or under the folder at any other path. Hidden folders (name starting with ".") are not
 * searched.
 */
public class NewFilesProvider extends Provider {

    static final int DAYS = 7;

    public NewFilesProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    @Override
    public List<FileItem> listFiles(String path) throws IOException {
        File base = LocalStorageProvider.baseFolder(this, path);
        List<File> files = new ArrayList<>();
        LocalStorageProvider.collectFiles(base, true, files);
        long since = System.currentTimeMillis() - DAYS * 24L * 60 * 60 * 1000;
        List<FileItem> items = new ArrayList<>();
        for (File file : files) {
            if (file.lastModified() >= since) {
                items.add(new MediaFileItem(getContext(), getLocation(), file));
            }
        }
        return items;
    }

    @Override
    public FileItem getFile(String path) throws IOException {
        return LocalStorageProvider.itemFor(getContext(), getLocation(), new File(path));
    }
}
