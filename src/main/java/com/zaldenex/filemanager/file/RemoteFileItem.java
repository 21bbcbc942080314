package com.zaldenex.filemanager.file;

import com.zaldenex.filemanager.FileLocation2;

/**
 * One file or folder that a provider lists from outside the local file system: a server's, a
 * cloud account's or a device's (FileOperation reads and writes it through the provider), or an
 * archive's entry (TreeItem).
 */
public class RemoteFileItem extends FileItem {

    private final Provider provider;
    private final String path;
    private final boolean directory;
    private final long size;
    private final long lastModified;

    public RemoteFileItem(Provider provider, String path, boolean directory, long size, long lastModified) {
        super(provider.getContext());
        this.provider = provider;
        this.path = path;
        this.directory = directory;
        this.size = size;
        this.lastModified = lastModified;
    }

    public Provider getProvider() {
        return provider;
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

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public FileLocation2 getLocation() {
        return provider.getLocation();
    }
}
