package com.zaldenex.filemanager.file;

import android.content.Context;
import android.content.UriPermission;
import android.os.Environment;

import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.settings.Preferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Access to local storage roots: the storage folder (by key) the storage-wide views (libraries, new
 * files, large files and folders, caches, recycle bin) search, and whether a storage needs the
 * system's document-tree grant before the app can write to it.
 */
public class LocalStorageProvider {

    private LocalStorageProvider() {
    }

    /**
     * True when the location's root exists but java.io.File can't write to it and no
     * document-tree grant with write access has been persisted (a removable SD card on newer
     * Android versions).
     */
    public static boolean needsStorageAccess(Context context, FileLocation2 location) {
        String root = location.getRootPath();
        if (root == null) {
            return false;
        }
        File dir = new File(root);
        if (!dir.isDirectory() || dir.canWrite()) {
            return false;
        }
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The main storage root: the path settings.Preferences holds, or the device's primary
     * external storage when preferences are not set up.
     */
    static File getMainStorageRoot() {
        Preferences preferences = Preferences.getInstance();
        String path = preferences != null ? preferences.getMainStoragePath() : null;
        return path != null ? new File(path) : Environment.getExternalStorageDirectory();
    }

    /**
     * The root of the storage of the provider's key (FileLocation.getLocation).
     */
    static File storageRoot(Provider provider) {
        return new File(FileLocation.getLocation(provider.getKey()).getRootPath());
    }

    /**
     * The folder a whole-storage view lists: the key's storage at the location's root path, else
     * the folder at path; an IOException when it can't be read.
     */
    static File baseFolder(Provider provider, String path) throws IOException {
        File base = path.equals(provider.getRootPath()) ? storageRoot(provider) : new File(path);
        if (!base.isDirectory()) {
            throw new IOException("Can't read " + base);
        }
        return base;
    }

    /**
     * The item of a local file: a MediaFileItem for a file, a LocalFileItem for a folder.
     */
    static FileItem itemFor(Context context, FileLocation2 location, File file) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file.isDirectory() ? new LocalFileItem(context, location, file)
                : new MediaFileItem(context, location, file);
    }

    /**
     * Adds every file (not folder) under dir to out, searching hidden folders (name starting with
     * ".") only when skipHidden is false.
     */
    static void collectFiles(File dir, boolean skipHidden, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (!skipHidden || !file.getName().startsWith(".")) {
                    collectFiles(file, skipHidden, out);
                }
            } else {
                out.add(file);
            }
        }
    }
}
