package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.exception.ArchiveException;
import com.zaldenex.filemanager.settings.Preferences;

import java.io.File;
import java.util.Locale;

/**
 * Opens archives for the archive viewer. ZIP archives (".zip", read with java.util.zip) are the
 * supported format.
 */
public class ArchiveFactory {

    private final String archivePath;

    private ArchiveFactory(String archivePath) {
        this.archivePath = archivePath;
    }

    /**
     * The factory for the archive at path.
     */
    public static ArchiveFactory forPath(String path) {
        return new ArchiveFactory(path);
    }

    /**
     * The archive file at path as an item of the archive viewer; an ArchiveException when its
     * format is not supported.
     */
    public MediaFileItem getFile(String path) throws ArchiveException {
        if (archivePath == null || !archivePath.toLowerCase(Locale.ROOT).endsWith(".zip")) {
            throw new ArchiveException("unsupported archive: " + archivePath);
        }
        return new MediaFileItem(appContext(), FileLocation2.ARCHIVE_VIEWER, new File(path));
    }

    /**
     * The entries of archive as a directory of the given location and key; it reads the archive
     * when loaded. isTemp tells that the archive is a temporary copy; the viewer only reads it,
     * so nothing differs.
     */
    public static FileDirectory createOperator(FileLocation2 location, int key, MediaFileItem archive,
                                               boolean isTemp) {
        return new FileDirectory(new ArchiveViewerProvider(archive.context, location, key,
                archive.getFile()));
    }

    /**
     * The directory of a location and key, through its own provider.
     */
    public static FileDirectory getDirectory(FileLocation2 location, int key) {
        return new FileDirectory(appContext(), location, key);
    }

    private static Context appContext() {
        return Preferences.getInstance().getContext();
    }
}
