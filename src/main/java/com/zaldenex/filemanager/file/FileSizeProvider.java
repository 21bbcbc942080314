package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Large files: every file under the key's storage root (the root path), or under the folder at
 * any other path, hidden ones included and the recycle bin's left out, biggest first.
 */
public class FileSizeProvider extends Provider {

    public FileSizeProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    @Override
    public List<FileItem> listFiles(String path) throws IOException {
        File base = LocalStorageProvider.baseFolder(this, path);
        List<File> files = new ArrayList<>();
        LocalStorageProvider.collectFiles(base, false, files);
        // The recycle bin is left out, as on the storage analysis's card.
        String bin = new File(LocalStorageProvider.storageRoot(this), FileLocation.RECYCLE_BIN_DIR) + File.separator;
        files.removeIf(file -> file.getPath().startsWith(bin));
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.length(), a.length());
            }
        });
        List<FileItem> items = new ArrayList<>();
        for (File file : files) {
            items.add(new MediaFileItem(getContext(), getLocation(), file));
        }
        return items;
    }

    @Override
    public FileItem getFile(String path) throws IOException {
        return LocalStorageProvider.itemFor(getContext(), getLocation(), new File(path));
    }
}
