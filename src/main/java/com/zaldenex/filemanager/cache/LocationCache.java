package com.zaldenex.filemanager.cache;

import com.zaldenex.filemanager.file.FileDirectory;

import java.util.HashMap;
import java.util.Map;

/**
 * Open directories of remote locations, kept by "location name:key" so a location reopened
 * soon needn't connect again. Editing a server drops them all (clear), so the next open uses
 * the new settings.
 */
public class LocationCache {

    private static final LocationCache instance = new LocationCache();

    private final Map<String, FileDirectory> directories = new HashMap<>();

    private LocationCache() {
    }

    public static LocationCache getInstance() {
        return instance;
    }

    /**
     * Closes and forgets every kept directory.
     */
    public synchronized void clear() {
        for (FileDirectory directory : directories.values()) {
            directory.close();
        }
        directories.clear();
    }
}
