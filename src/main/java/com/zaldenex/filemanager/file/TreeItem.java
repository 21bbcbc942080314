package com.zaldenex.filemanager.file;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an archive, as a node of the archive's folder tree. Its path is the entry's path
 * inside the archive with a leading "/" ("/docs/a.txt"); the root is "/".
 */
public class TreeItem extends FileItem {

    private final ArchiveViewerProvider provider;
    private final String path;
    private final boolean directory;
    private final long size;
    private final long lastModified;
    private final List<TreeItem> children;

    TreeItem(ArchiveViewerProvider provider, String path, boolean directory, long size, long lastModified) {
        super(provider.getContext());
        this.provider = provider;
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

    /**
     * The archive file this entry is in.
     */
    public File getArchive() {
        return provider.getArchive();
    }

    /**
     * Renames the entry in its folder of the archive's tree; the archive is written when its
     * viewer closes.
     */
    public void rename(String name) throws IOException {
        provider.rename(this, name);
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
     * An entry can be changed when its archive can.
     */
    @Override
    public boolean canWrite() {
        return getArchive().canWrite();
    }

    @Override
    public FileLocation2 getLocation() {
        return provider.getLocation();
    }
}
