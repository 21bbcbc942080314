package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The recycle bin: the hidden folder FileLocation.RECYCLE_BIN_DIR at the top of the key's storage
 * root. Its root path lists what that folder holds (nothing while the folder doesn't exist); any
 * other path lists the folder at that path. The bin's INDEX file keeps where each of its entries
 * was deleted from, so that it can be restored there.
 */
public class RecycleBinProvider extends Provider {

    public static final String INDEX = ".index";

    public RecycleBinProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    @Override
    public List<FileItem> listFiles(String path) throws IOException {
        List<FileItem> items = new ArrayList<>();
        File dir = path.equals(getRootPath())
                ? new File(LocalStorageProvider.storageRoot(this), FileLocation.RECYCLE_BIN_DIR) : new File(path);
        if (!dir.exists() && path.equals(getRootPath())) {
            return items;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("Can't read " + dir);
        }
        for (File file : files) {
            if (file.getName().equals(INDEX)) {
                continue;
            }
            items.add(LocalStorageProvider.itemFor(getContext(), getLocation(), file));
        }
        return items;
    }

    private static Properties readIndex(File bin) {
        Properties index = new Properties();
        try (InputStream in = new FileInputStream(new File(bin, INDEX))) {
            index.load(in);
        } catch (IOException e) {
            // No index yet: no entry has a known origin.
        }
        return index;
    }

    /**
     * Records that the bin's entry was deleted from originalPath.
     */
    public static void setOriginalPath(File entry, String originalPath) throws IOException {
        Properties index = readIndex(entry.getParentFile());
        index.setProperty(entry.getName(), originalPath);
        try (OutputStream out = new FileOutputStream(new File(entry.getParentFile(), INDEX))) {
            index.store(out, null);
        }
    }

    /**
     * Where the bin's entry was deleted from; null when that is not known.
     */
    public static String getOriginalPath(File entry) {
        return readIndex(entry.getParentFile()).getProperty(entry.getName());
    }

    @Override
    public FileItem getFile(String path) throws IOException {
        return LocalStorageProvider.itemFor(getContext(), getLocation(), new File(path));
    }
}
