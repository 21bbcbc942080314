package com.zaldenex.filemanager.command;

import com.zaldenex.filemanager.file.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items copied or cut for a later paste. One instance for the whole app.
 */
public class Clipboard {

    private static Clipboard instance;

    private final List<FileItem> items = new ArrayList<FileItem>();
    private boolean cut;

    public static synchronized Clipboard getInstance() {
        if (instance == null) {
            instance = new Clipboard();
        }
        return instance;
    }

    public synchronized boolean hasItems() {
        return !items.isEmpty();
    }

    public synchronized void clear() {
        items.clear();
        cut = false;
    }

    /**
     * Replaces the content. cut is true when the paste moves the items, false when it copies.
     */
    public synchronized void set(List<FileItem> newItems, boolean cut) {
        items.clear();
        items.addAll(newItems);
        this.cut = cut;
    }

    /**
     * A copy of the items, in the order they were set.
     */
    public synchronized List<FileItem> getItems() {
        return new ArrayList<FileItem>(items);
    }

    public synchronized boolean isCut() {
        return cut;
    }
}
