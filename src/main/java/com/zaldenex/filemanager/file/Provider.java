package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Lists the files of one location (and one account or server of it, by key). Each location names
 * its provider class in FileLocation2; every provider has a (Context, FileLocation2, int)
 * constructor.
 */
public abstract class Provider {

    private final Context context;
    private final FileLocation2 location;
    private final int key;

    public Provider(Context context, FileLocation2 location, int key) {
        this.context = context.getApplicationContext();
        this.location = location;
        this.key = key;
    }

    public static Provider create(Context context, FileLocation2 location, int key) {
        try {
            return location.getAccountClass()
                    .getConstructor(Context.class, FileLocation2.class, int.class)
                    .newInstance(context, location, key);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No provider for " + location, e);
        }
    }

    public Context getContext() {
        return context;
    }

    public FileLocation2 getLocation() {
        return location;
    }

    public int getKey() {
        return key;
    }

    public String getRootPath() {
        return location.getRootPath();
    }

    /**
     * The children of the folder at path; an IOException when it can't be read.
     */
    public abstract List<FileItem> listFiles(String path) throws IOException;

    public abstract FileItem getFile(String path) throws IOException;

    /**
     * Opens what the listing needs (an archive, a connection); nothing for local files.
     */
    public void load() throws IOException {
    }

    public void close() {
    }

    // The calls FileOperation makes on the files of other locations (remote ones override them):
    // the base works on local files.

    public InputStream openRead(String path) throws IOException {
        return new FileInputStream(path);
    }

    public OutputStream openWrite(String path) throws IOException {
        return new FileOutputStream(path);
    }

    /**
     * Renames the file or folder at path within its folder.
     */
    public void rename(String path, String newName) throws IOException {
        File file = new File(path);
        if (!file.renameTo(new File(file.getParentFile(), newName))) {
            throw new IOException(file.getName());
        }
    }

    /**
     * Deletes the file, or the empty folder, at path.
     */
    public void delete(String path) throws IOException {
        if (!new File(path).delete()) {
            throw new IOException(NodeUtils.getFileName(path));
        }
    }

    public void makeFolder(String path) throws IOException {
        if (!new File(path).mkdir()) {
            throw new IOException(NodeUtils.getFileName(path));
        }
    }
}
