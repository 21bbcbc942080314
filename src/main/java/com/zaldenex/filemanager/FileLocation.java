package com.zaldenex.filemanager;

import android.content.Context;

import com.zaldenex.filemanager.exception.ArchiveException;
import com.zaldenex.filemanager.file.CacheProvider;
import com.zaldenex.filemanager.file.FolderSizeProvider;
import com.zaldenex.filemanager.file.LibraryProvider;
import com.zaldenex.filemanager.file.RecycleBinProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The storage analysis of one storage location (main storage or SD card), computed from the files
 * under its root: total and free space, the size of each file category, the large files, the
 * recycle bin and the apps' cache folders.
 * <p>
 * The analysis is computed on the caller's thread (the screens run it from their loaders) by
 * clearCaches() or isEmpty(); until then, and after reset(), the getters answer 0 and empty lists.
 * invalidate() marks a computed analysis stale, so the next load computes it again. Screens that
 * use the model count themselves in with register() and out with unregister(); when the last one
 * leaves, the analysis is dropped.
 */
public class FileLocation {

    /** The recycle bin: this hidden folder under the storage root (file.RecycleBinProvider uses it too). */
    public static final String RECYCLE_BIN_DIR = ".recycle";

    /** Files larger than this (10 MB) are large files. */
    public static final long LARGE_FILE_SIZE = 10L * 1024 * 1024;

    public static final String CATEGORY_IMAGE = "Image";
    public static final String CATEGORY_AUDIO = "Audio";
    public static final String CATEGORY_VIDEO = "Video";
    public static final String CATEGORY_DOCUMENT = "Document";
    public static final String CATEGORY_ARCHIVE = "Archive";
    public static final String CATEGORY_OTHERS = "Others";

    private static final Map<FileLocation2, FileLocation> MODELS = new EnumMap<>(FileLocation2.class);

    /**
     * The storage of a location key: 0 the main storage, 1 the SD card.
     */
    public static FileLocation2 getLocation(int key) {
        switch (key) {
            case 0:
                return FileLocation2.MAINSTORAGE;
            case 1:
                return FileLocation2.SDCARD;
            default:
                throw new IllegalArgumentException("No storage for key " + key);
        }
    }

    /** The one model of the location, made on first use. */
    public static synchronized FileLocation getFileLocation(FileLocation2 location) {
        FileLocation model = MODELS.get(location);
        if (model == null) {
            model = new FileLocation(location);
            MODELS.put(location, model);
        }
        return model;
    }

    /** The main storage's model. */
    public static FileLocation getDefault() {
        return getFileLocation(FileLocation2.MAINSTORAGE);
    }

    /**
     * One file or folder shown on a card: a large file, a recycle bin entry or an app's cache
     * folder (which has the app's package name).
     */
    public static class CardFile {
        private final String path;
        private final boolean directory;
        private final long size;
        private final long lastModified;
        private final String packageName;

        CardFile(String path, boolean directory, long size, long lastModified, String packageName) {
            this.path = path;
            this.directory = directory;
            this.size = size;
            this.lastModified = lastModified;
            this.packageName = packageName;
        }

        public String getPath() {
            return path;
        }

        public boolean isDirectory() {
            return directory;
        }

        /** Bytes; for a folder, of all files under it. */
        public long getSize() {
            return size;
        }

        /** The app of a cache folder; null for other entries. */
        public String getPackageName() {
            return packageName;
        }
    }

    /** One computed analysis; never changed after it is made. */
    private static class Results {
        /** The root the analysis was computed for. */
        String root;
        long totalSpace;
        long freeSpace;
        final Map<String, Long> categorySizes = new HashMap<>();
        final List<CardFile> largeFiles = new ArrayList<>();
        long largeFilesSize;
        final List<CardFile> recycleBinFiles = new ArrayList<>();
        long recycleBinSize;
        final List<CardFile> caches = new ArrayList<>();
        long cacheSize;
    }

    private static final Results NONE = new Results();

    private final FileLocation2 location;

    /** Held while computing, so two loaders of one model do not walk the storage twice at once. */
    private final Object computeLock = new Object();

    private volatile Results results;
    private volatile boolean stale;
    private volatile boolean loading;
    /** Counts reset() and invalidate() calls, so one made during a computation marks it stale. */
    private int version;
    private int users;

    private FileLocation(FileLocation2 location) {
        this.location = location;
    }

    public FileLocation2 getLocationType() {
        return location;
    }

    // ---- use by screens ----

    /** A screen starts using the model. */
    public synchronized void register() {
        users++;
    }

    /** A screen stops using it; after the last one the analysis is dropped. */
    public synchronized void unregister() {
        if (users > 0) {
            users--;
        }
        if (users == 0) {
            reset();
        }
    }

    /**
     * A screen stops using the model (as unregister()), and the analysis is dropped in any case,
     * so the next reader computes it afresh.
     */
    public synchronized void release() {
        unregister();
        reset();
    }

    // ---- state ----

    /** Drops the analysis; the getters answer 0 and empty lists until it is computed again. */
    public synchronized void reset() {
        version++;
        results = null;
        stale = false;
    }

    /**
     * Drops the analysis, as reset(): the model keeps no other cache, and the context is not
     * needed.
     */
    public void clearCache(Context context) {
        reset();
    }

    /** Marks the analysis stale: it stays readable and the next load computes it again. */
    public synchronized void invalidate() {
        version++;
        if (results != null) {
            stale = true;
        }
    }

    public boolean isLoaded() {
        return results != null;
    }

    /** Marked stale, or computed for a root that is no longer the location's root. */
    public boolean isStale() {
        Results r = results;
        return stale || (r != null && !r.root.equals(location.getRootPath()));
    }

    /** True while a computation runs. */
    public boolean isLoading() {
        return loading;
    }

    /** Whether the analysis is computed and not stale. */
    public synchronized boolean isCachesCleared() {
        return results != null && !isStale();
    }

    /**
     * Drops the analysis and computes it again from the storage, on the caller's thread.
     *
     * @throws ArchiveException when the storage root is missing or unreadable
     */
    public void clearCaches() throws ArchiveException {
        synchronized (computeLock) {
            compute();
        }
    }

    /**
     * Whether the recycle bin is empty. The analysis is computed first (on the caller's thread)
     * unless it is current; null when it cannot be computed.
     */
    public Boolean isEmpty() {
        synchronized (computeLock) {
            if (!isCachesCleared()) {
                try {
                    compute();
                } catch (ArchiveException e) {
                    return null;
                }
            }
        }
        Results r = results;
        return r == null ? null : r.recycleBinFiles.isEmpty();
    }

    /** Computes the analysis; the caller holds computeLock. */
    private void compute() throws ArchiveException {
        int startVersion;
        synchronized (this) {
            startVersion = version;
        }
        loading = true;
        try {
            Results computed = scan(location.getRootPath());
            synchronized (this) {
                results = computed;
                stale = version != startVersion;
            }
        } finally {
            loading = false;
        }
    }

    // ---- the analysis ----

    private Results current() {
        Results r = results;
        return r == null ? NONE : r;
    }

    public long getTotalSpace() {
        return current().totalSpace;
    }

    public long getFreeSpace() {
        return current().freeSpace;
    }

    /**
     * Bytes of the files of a category: "Image", "Audio", "Video", "Document", "Archive" or
     * "Others" (every file of none of the others). The recycle bin is not counted.
     */
    public long getCategorySize(String category) {
        Long size = current().categorySizes.get(category);
        return size == null ? 0 : size;
    }

    /** Files larger than 10 MB, the biggest first (the recycle bin's not included). */
    public List<CardFile> getLargeFiles() {
        return Collections.unmodifiableList(current().largeFiles);
    }

    public long getLargeFilesSize() {
        return current().largeFilesSize;
    }

    /** The entries of the recycle bin folder, the newest first. */
    public List<CardFile> getRecycleBinFiles() {
        return Collections.unmodifiableList(current().recycleBinFiles);
    }

    public long getRecycleBinSize() {
        return current().recycleBinSize;
    }

    /** The same as getRecycleBinFiles(). */
    public List<CardFile> getItems() {
        return getRecycleBinFiles();
    }

    /** The same as getRecycleBinSize(). */
    public long getSize() {
        return getRecycleBinSize();
    }

    /** The apps' cache folders (CacheProvider.getCacheFolders), the biggest first. */
    public List<CardFile> getCaches() {
        return Collections.unmodifiableList(current().caches);
    }

    public long getCacheSize() {
        return current().cacheSize;
    }

    /** The cache folder of the app; null when it has none. */
    public File getCacheFile(String packageName) {
        for (CardFile cache : getCaches()) {
            if (cache.getPackageName().equals(packageName)) {
                return new File(cache.getPath());
            }
        }
        return null;
    }

    // ---- computing ----

    private static Results scan(String rootPath) throws ArchiveException {
        File root = rootPath == null ? null : new File(rootPath);
        if (root == null || !root.isDirectory() || !root.canRead()) {
            throw new ArchiveException("Storage not readable: " + root);
        }
        Results r = new Results();
        r.root = rootPath;
        r.totalSpace = root.getTotalSpace();
        r.freeSpace = root.getUsableSpace();

        File recycleBin = new File(root, RECYCLE_BIN_DIR);
        for (String category : new String[]{CATEGORY_IMAGE, CATEGORY_AUDIO, CATEGORY_VIDEO, CATEGORY_DOCUMENT,
                CATEGORY_ARCHIVE, CATEGORY_OTHERS}) {
            r.categorySizes.put(category, 0L);
        }

        // Every file under the root except the recycle bin: categories and large files.
        Deque<File> folders = new ArrayDeque<>();
        folders.push(root);
        while (!folders.isEmpty()) {
            File[] children = folders.pop().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    if (!child.equals(recycleBin) && !isLink(child)) {
                        folders.push(child);
                    }
                    continue;
                }
                long size = child.length();
                String category = categoryOf(child.getName());
                r.categorySizes.put(category, r.categorySizes.get(category) + size);
                if (size > LARGE_FILE_SIZE) {
                    r.largeFiles.add(new CardFile(child.getPath(), false, size, child.lastModified(), null));
                    r.largeFilesSize += size;
                }
            }
        }
        Collections.sort(r.largeFiles, BIGGEST_FIRST);

        File[] binned = recycleBin.listFiles();
        if (binned != null) {
            for (File entry : binned) {
                if (entry.getName().equals(RecycleBinProvider.INDEX)) {
                    continue;
                }
                boolean folder = entry.isDirectory();
                long size = folder ? FolderSizeProvider.sizeOf(entry) : entry.length();
                r.recycleBinFiles.add(new CardFile(entry.getPath(), folder, size, entry.lastModified(), null));
                r.recycleBinSize += size;
            }
        }
        Collections.sort(r.recycleBinFiles, NEWEST_FIRST);

        for (Map.Entry<String, File> app : CacheProvider.getCacheFolders(root).entrySet()) {
            File cache = app.getValue();
            long size = FolderSizeProvider.sizeOf(cache);
            r.caches.add(new CardFile(cache.getPath(), true, size, cache.lastModified(), app.getKey()));
            r.cacheSize += size;
        }
        Collections.sort(r.caches, BIGGEST_FIRST);
        return r;
    }

    private static String categoryOf(String name) {
        FileLocation2 library = LibraryProvider.getLibrary(name);
        if (library == FileLocation2.IMAGE) {
            return CATEGORY_IMAGE;
        } else if (library == FileLocation2.AUDIO) {
            return CATEGORY_AUDIO;
        } else if (library == FileLocation2.VIDEO) {
            return CATEGORY_VIDEO;
        } else if (library == FileLocation2.DOCUMENT) {
            return CATEGORY_DOCUMENT;
        } else if (library == FileLocation2.ARCHIVE) {
            return CATEGORY_ARCHIVE;
        }
        return CATEGORY_OTHERS;
    }

    /** Whether the folder is a symbolic link (it is then not walked, so no file counts twice). */
    private static boolean isLink(File folder) {
        try {
            File parent = folder.getParentFile().getCanonicalFile();
            return !new File(parent, folder.getName()).getCanonicalPath().equals(new File(parent, folder.getName()).getPath());
        } catch (IOException e) {
            return true;
        }
    }

    private static final Comparator<CardFile> BIGGEST_FIRST = new Comparator<CardFile>() {
        @Override
        public int compare(CardFile a, CardFile b) {
            return Long.compare(b.size, a.size);
        }
    };

    private static final Comparator<CardFile> NEWEST_FIRST = new Comparator<CardFile>() {
        @Override
        public int compare(CardFile a, CardFile b) {
            return Long.compare(b.lastModified, a.lastModified);
        }
    };
}
