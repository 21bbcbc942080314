package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.app.AppItem;
import com.zaldenex.filemanager.app.AppManager;
import com.zaldenex.filemanager.settings.Preferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * App caches: at the root path, the cache folder of each app that this app can reach
 * (getCacheFolders), each named after its app, with the size of all it holds; at any other path,
 * the contents of that folder.
 */
public class CacheProvider extends FolderSizeProvider {

    public CacheProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    @Override
    public List<FileItem> listFiles(String path) throws IOException {
        List<FileItem> items = new ArrayList<>();
        if (path.equals(getRootPath())) {
            for (Map.Entry<String, File> cache : getCacheFolders(LocalStorageProvider.storageRoot(this)).entrySet()) {
                // Each row names its app, as the storage analysis's card does.
                AppItem app = AppManager.getInstance(getContext()).getApp(cache.getKey());
                final String name = app != null ? app.getLabel().toString() : cache.getKey();
                items.add(new FolderItem(getContext(), getLocation(), cache.getValue(), sizeOf(cache.getValue())) {
                    @Override
                    public String getName() {
                        return name;
                    }
                });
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

    /**
     * The cache folder of each app by package: Android/data/<package>/cache under the storage
     * root (where Context.getExternalCacheDir() puts it), and this app's internal cache folder
     * when it has none there.
     */
    public static Map<String, File> getCacheFolders(File root) {
        Context context = Preferences.getInstance().getContext();
        Map<String, File> folders = new TreeMap<>();
        folders.put(context.getPackageName(), context.getCacheDir());
        File[] apps = new File(root, "Android/data").listFiles();
        if (apps != null) {
            for (File app : apps) {
                File cache = new File(app, "cache");
                if (cache.isDirectory()) {
                    folders.put(app.getName(), cache);
                }
            }
        }
        return folders;
    }
}
