package com.zaldenex.filemanager.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an archive, as a node of the archive's folder tree. Its path is the entry's path
 * inside the archive with a leading "/" ("/docs/a.txt"); the root is "/".
 */
public class TreeItem extends RemoteFileItem {

    private final List<TreeItem> children;

    TreeItem(ArchiveViewerProvider provider, String path, boolean directory, long size, long lastModified) {
        super(provider, path, directory, size, lastModified);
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

    /**
     * The archive file this entry is in.
     */
    public File getArchive() {
        return ((ArchiveViewerProvider) getProvider()).getArchive();
    }

    /**
     * An entry can be changed when its archive can.
     */
    @Override
    public boolean canWrite() {
        return getArchive().canWrite();
    }
}
