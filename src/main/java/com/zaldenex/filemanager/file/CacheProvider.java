package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * App caches: at the root path, the cache folder of each app on the main storage
 * (Android/data/<package>/cache, where Context.getExternalCacheDir() puts it), each with the size
 * of all it holds; at any other path, the contents of that folder.
 */
public class CacheProvider extends Provider {

    public CacheProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    @Override
    public List<FileItem> listFiles(String path) throws IOException {
        List<FileItem> items = new ArrayList<>();
        if (path.equals(getRootPath())) {
            File data = new File(LocalStorageProvider.getMainStorageRoot(), "Android/data");
            File[] apps = data.listFiles();
            if (apps != null) {
                for (File app : apps) {
                    File cache = new File(app, "cache");
                    if (cache.isDirectory()) {
                        items.add(new FolderSizeProvider.FolderItem(getContext(), getLocation(), cache,
                                FolderSizeProvider.sizeOf(cache)));
                    }
                }
            }
        } else {
            File[] files = new File(path).listFiles();
            if (files == null) {
                throw new IOException("Can't read " + path);
            }
            for (File file : files) {
                items.add(getFile(file.getPath()));
            }
        }
        return items;
    }

    @Override
    public FileItem getFile(String path) throws IOException {
        File file = new File(path);
        if (file.isDirectory()) {
            return new FolderSizeProvider.FolderItem(getContext(), getLocation(), file,
                    FolderSizeProvider.sizeOf(file));
        }
        return LocalStorageProvider.itemFor(getContext(), getLocation(), file);
    }
}
