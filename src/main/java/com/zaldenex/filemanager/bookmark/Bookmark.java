package com.zaldenex.filemanager.bookmark;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.Serializable;

/**
 * A place to open: a location and its key (the saved account or server of a remote location, the
 * storage of an analysis screen). Lists of servers, cloud accounts and tools hand these to
 * MainActivity.
 */
public class Bookmark implements Serializable {

    private static final long serialVersionUID = 1L;

    private final FileLocation2 location;
    private final int key;

    private Bookmark(FileLocation2 location, int key) {
        this.location = location;
        this.key = key;
    }

    /**
     * A location that has a single instance; its key is 0.
     */
    public static Bookmark create(Context context, FileLocation2 location) {
        return create(context, location, 0);
    }

    public static Bookmark create(Context context, FileLocation2 location, int key) {
        return new Bookmark(location, key);
    }

    public FileLocation2 getLocation() {
        return location;
    }

    public int getKey() {
        return key;
    }
}
