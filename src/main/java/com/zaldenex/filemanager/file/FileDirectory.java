package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The files of one location (and key) as a list screen, a dialog or a command reads them, through
 * the location's provider. Users that keep it past their own lifetime hold it with acquire() and
 * let go with release(); the last release closes it.
 */
public class FileDirectory {

    private final Provider provider;
    private int users;

    public FileDirectory(Context context, FileLocation2 location, int key) {
        this(Provider.create(context, location, key));
    }

    public FileDirectory(Provider provider) {
        this.provider = provider;
    }

    public Provider getFileProvider() {
        return provider;
    }

    public String getRootPath() {
        return provider.getRootPath();
    }

    public void load() throws IOException {
        provider.load();
    }

    public List<FileItem> listFiles(String path) throws IOException {
        return provider.listFiles(path);
    }

    /**
     * The item for a java.io.File or a path.
     */
    public FileItem createItem(Object source) throws IOException {
        String path = source instanceof File ? ((File) source).getAbsolutePath() : (String) source;
        return provider.getFile(path);
    }

    public synchronized void acquire() {
        users++;
    }

    public synchronized void release() {
        users--;
        if (users == 0) {
            close();
        }
    }

    public void close() {
        provider.close();
    }
}
