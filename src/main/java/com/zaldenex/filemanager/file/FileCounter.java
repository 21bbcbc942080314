package com.zaldenex.filemanager.file;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Counts the files and folders of some items, their contents included, and their total size, on
 * a background thread; the listener hears the result on the main thread. Local items are walked
 * with java.io.File, others through the directory's provider; a folder that can't be read counts
 * as empty.
 */
public class FileCounter {

    public interface CountListener {
        /**
         * The result when counting by extension: the counts, plus a CountResult per lower-case
         * extension ("" for files without one).
         */
        void onCountedByExtension(int files, int folders, long totalSize, Map<String, CountResult> byExtension);

        void onCounted(int files, int folders, long totalSize);
    }

    /**
     * The files of one extension, which onCountedByExtension would report; no screen counts so.
     */
    public static class CountResult {
    }

    private final FileDirectory directory;
    private final List<FileItem> items;
    private final CountListener listener;

    private int files;
    private int folders;
    private long totalSize;

    /**
     * The result goes to onCounted; byExtension is not used.
     */
    public FileCounter(FileDirectory directory, List<FileItem> items, boolean byExtension,
                       CountListener listener) {
        this.directory = directory;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Starts counting. The directory is held (acquire/release) until the count is done.
     */
    public void executeTask() {
        directory.acquire();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (FileItem item : items) {
                        count(item);
                    }
                } finally {
                    directory.release();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCounted(files, folders, totalSize);
                    }
                });
            }
        }, "FileCounter").start();
    }

    private void count(FileItem item) {
        if (item instanceof LocalFileItem) {
            count(((LocalFileItem) item).getFile());
        } else if (item.isDirectory()) {
            folders++;
            try {
                for (FileItem child : directory.listFiles(item.getPath())) {
                    count(child);
                }
            } catch (IOException e) {
                // An unreadable folder counts as empty.
            }
        } else {
            addFile(item.getSize());
        }
    }

    private void count(File file) {
        if (file.isDirectory()) {
            folders++;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    count(child);
                }
            }
        } else {
            addFile(file.length());
        }
    }

    private void addFile(long size) {
        files++;
        totalSize += size;
    }
}
