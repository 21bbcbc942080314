package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an archive, as a node of the archive's folder tree. Its path is the entry's path
 * inside the archive with a leading "/" ("/docs/a.txt"); the root is "/".
 */
public class TreeItem extends FileItem {

    private final FileLocation2 location;
    private final String path;
    private final boolean directory;
    private final long size;
    private final long lastModified;
    private final List<TreeItem> children;

    TreeItem(Context context, FileLocation2 location, String path, boolean directory, long size,
             long lastModified) {
        super(context);
        this.location = location;
        this.path = path;
        this.directory = directory;
        this.size = size;
        this.lastModified = lastModified;
        this.children = directory ? new ArrayList<TreeItem>() : null;
    }

    /**
     * The entries directly inside this folder; null for a file.
     */
    public List<TreeItem> getChildren() {
        return children;
    }

    void addChild(TreeItem child) {
        children.add(child);
    }

    @Override
    public String getName() {
        return NodeUtils.getFileName(path);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    /**
     * Entries are read-only: the viewer doesn't write archives.
     */
    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public FileLocation2 getLocation() {
        return location;
    }
}
