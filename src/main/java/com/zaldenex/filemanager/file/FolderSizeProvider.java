package com.zaldenex.filemanager.file;

import android.content.Context;
import android.text.format.Formatter;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Large folders: every folder under the main storage root (the root path), or under the folder
 * at any other path, hidden ones included, each with the size of all it holds.
 */
public class FolderSizeProvider extends Provider {

    public FolderSizeProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    @Override
    public List<FileItem> listFiles(String path) throws IOException {
        File base = LocalStorageProvider.baseFolder(this, path);
        List<FileItem> items = new ArrayList<>();
        File[] children = base.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    addFolders(child, items);
                }
            }
        }
        return items;
    }

    /**
     * Adds dir and every folder under it to items; returns dir's size.
     */
    private long addFolders(File dir, List<FileItem> items) {
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? addFolders(child, items) : child.length();
            }
        }
        items.add(new FolderItem(getContext(), getLocation(), dir, size));
        return size;
    }

    @Override
    public FileItem getFile(String path) throws IOException {
        File file = new File(path);
        if (path.equals(getRootPath())) {
            // The view's root stands for the whole main storage; its size is not counted.
            return new LocalFileItem(getContext(), getLocation(), LocalStorageProvider.getMainStorageRoot());
        } else if (file.isDirectory()) {
            return new FolderItem(getContext(), getLocation(), file, sizeOf(file));
        }
        return LocalStorageProvider.itemFor(getContext(), getLocation(), file);
    }

    /**
     * The size of all a folder holds (a file's own length).
     */
    public static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * A folder whose size is the size of all it holds, counted when it was listed.
     */
    static class FolderItem extends LocalFileItem {

        private final long size;

        FolderItem(Context context, FileLocation2 location, File folder, long size) {
            super(context, location, folder);
            this.size = size;
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public CharSequence getSizeText(boolean longForm) {
            return longForm ? Formatter.formatFileSize(context, size)
                    : Formatter.formatShortFileSize(context, size);
        }
    }
}
