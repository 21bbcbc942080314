package com.zaldenex.filemanager.file;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
     * The files of one extension: how many and their size.
     */
    public static class CountResult {
        private int count;
        private long size;

        public int getCount() {
            return count;
        }

        public long getSize() {
            return size;
        }
    }

    private final FileDirectory directory;
    private final List<FileItem> items;
    private final boolean byExtension;
    private final CountListener listener;

    private int files;
    private int folders;
    private long totalSize;
    private final Map<String, CountResult> extensions = new HashMap<>();

    /**
     * byExtension: report through onCountedByExtension (with the per-extension map) instead of
     * onCounted.
     */
    public FileCounter(FileDirectory directory, List<FileItem> items, boolean byExtension,
                       CountListener listener) {
        this.directory = directory;
        this.items = items;
        this.byExtension = byExtension;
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
                        if (byExtension) {
                            listener.onCountedByExtension(files, folders, totalSize, extensions);
                        } else {
                            listener.onCounted(files, folders, totalSize);
                        }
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
            addFile(item.getName(), item.getSize());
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
            addFile(file.getName(), file.length());
        }
    }

    private void addFile(String name, long size) {
        files++;
        totalSize += size;
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        CountResult result = extensions.get(ext);
        if (result == null) {
            result = new CountResult();
            extensions.put(ext, result);
        }
        result.count++;
        result.size += size;
    }
}
