/*
 * Lists one folder's direct children, hidden ones included and in the order File.listFiles gives,
 * as LocalFileItems, and looks up a single path after checking that it exists.
 */
package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of local storage under the location's root path.
 */
public class LocalProvider extends Provider {

    public LocalProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    @Override
    public List<FileItem> listFiles(String path) throws IOException {
        File[] files = new File(path).listFiles();
        // File.listFiles gives null, not an empty array, for a path that is not a folder or can't
        // be read, so an empty folder still lists as empty while those fail.
        if (files == null) {
            throw new IOException("Can't read " + path);
        }
        List<FileItem> items = new ArrayList<>();
        for (File file : files) {
            items.add(new LocalFileItem(getContext(), getLocation(), file));
        }
        return items;
    }

    @Override
    public FileItem getFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        return new LocalFileItem(getContext(), getLocation(), file);
    }
}
