package com.zaldenex.filemanager.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaldenex.filemanager.FileLocation2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A place to open: a location and its key (the saved account or server of a remote location, the
 * storage of an analysis screen), and for a bookmarked folder its path. Lists of servers, cloud
 * accounts and tools hand these to MainActivity; Home lists the bookmarked folders.
 */
public class Bookmark implements Serializable {

    private static final long serialVersionUID = 1L;
    /** The bookmarked folders in the default shared preferences: "location\tpath" lines. */
    private static final String KEY_FOLDERS = "bookmark_folders";

    private final FileLocation2 location;
    private final int key;
    private final String path;

    private Bookmark(FileLocation2 location, int key, String path) {
        this.location = location;
        this.key = key;
        this.path = path;
    }

    /**
     * A location that has a single instance; its key is 0.
     */
    public static Bookmark create(Context context, FileLocation2 location) {
        return create(context, location, 0);
    }

    public static Bookmark create(Context context, FileLocation2 location, int key) {
        return new Bookmark(location, key, null);
    }

    /**
     * Bookmarks a folder of a local location; a folder bookmarked already is kept once.
     */
    public static void addFolder(Context context, FileLocation2 location, String path) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String line = location.getName() + "\t" + path + "\n";
        String saved = prefs.getString(KEY_FOLDERS, "");
        if (!("\n" + saved).contains("\n" + line)) {
            prefs.edit().putString(KEY_FOLDERS, saved + line).apply();
        }
    }

    /**
     * The bookmarked folders, oldest first.
     */
    public static List<Bookmark> getFolders(Context context) {
        List<Bookmark> folders = new ArrayList<>();
        for (String line : PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_FOLDERS, "").split("\n")) {
            int tab = line.indexOf('\t');
            if (tab > 0) {
                folders.add(new Bookmark(FileLocation2.fromName(line.substring(0, tab)), 0, line.substring(tab + 1)));
            }
        }
        return folders;
    }

    public FileLocation2 getLocation() {
        return location;
    }

    public int getKey() {
        return key;
    }

    /**
     * The bookmarked folder; null when the bookmark opens its location's root.
     */
    public String getPath() {
        return path;
    }
}
