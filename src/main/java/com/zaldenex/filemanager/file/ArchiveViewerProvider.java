package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The entries of one ZIP archive as a folder tree of TreeItems, read with java.util.zip when
 * loaded. Paths are entry paths with a leading "/"; the archive's root is "/". Folders that the
 * archive names only through their entries' paths are added to the tree too. Entries renamed
 * here show under their new names at once; close() writes them into the archive.
 */
public class ArchiveViewerProvider extends Provider {

    private final File archive;
    private final Map<String, TreeItem> nodes = new HashMap<>();
    /** Renames not yet written, in order: an entry path (and all below it) to its new path. */
    private final Map<String, String> renames = new LinkedHashMap<>();
    private boolean loaded;

    /**
     * A provider without an archive (made by Provider.create); loading it fails.
     */
    public ArchiveViewerProvider(Context context, FileLocation2 location, int key) {
        this(context, location, key, null);
    }

    ArchiveViewerProvider(Context context, FileLocation2 location, int key, File archive) {
        super(context, location, key);
        this.archive = archive;
    }

    /**
     * Reads the archive's entry list. A missing archive fails with an ENOENT message, a file that
     * is no ZIP archive with a message starting "archive is not a ZIP archive".
     */
    @Override
    public synchronized void load() throws IOException {
        if (archive == null) {
            throw new IOException("no archive to open");
        }
        if (!archive.exists()) {
            throw new FileNotFoundException(archive.getPath()
                    + ": open failed: ENOENT (No such file or directory)");
        }
        nodes.clear();
        TreeItem root = new TreeItem(this, "/", true, 0, archive.lastModified());
        nodes.put("/", root);
        try (ZipFile zip = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String path = renamed(entry);
                if (path.equals("/")) {
                    continue;
                }
                long time = Math.max(entry.getTime(), 0);
                TreeItem existing = nodes.get(path);
                if (existing != null) {
                    continue;
                }
                TreeItem item = new TreeItem(this, path, entry.isDirectory(),
                        entry.isDirectory() ? 0 : Math.max(entry.getSize(), 0), time);
                nodes.put(path, item);
                addToParent(item, time);
            }
        } catch (ZipException e) {
            throw new IOException("archive is not a ZIP archive: " + e.getMessage(), e);
        }
        loaded = true;
    }

    /**
     * Adds item to the folder node holding it, made (with its own parents) when the archive has
     * no entry for it. A damaged archive that names a file as a folder keeps the file.
     */
    private void addToParent(TreeItem item, long time) {
        String parentPath = NodeUtils.getParentPath(item.getPath());
        TreeItem parent = nodes.get(parentPath);
        if (parent == null) {
            parent = new TreeItem(this, parentPath, true, 0, time);
            nodes.put(parentPath, parent);
            addToParent(parent, time);
        }
        if (parent.isDirectory()) {
            parent.addChild(item);
        }
    }

    @Override
    public synchronized List<FileItem> listFiles(String path) throws IOException {
        TreeItem node = getNode(path);
        if (!node.isDirectory()) {
            throw new IOException("Not a folder: " + path);
        }
        return new ArrayList<FileItem>(node.getChildren());
    }

    @Override
    public synchronized FileItem getFile(String path) throws IOException {
        return getNode(path);
    }

    private TreeItem getNode(String path) throws IOException {
        if (!loaded) {
            load();
        }
        TreeItem node = nodes.get(NodeUtils.normalizePath(path));
        if (node == null) {
            throw new FileNotFoundException(path);
        }
        return node;
    }

    File getArchive() {
        return archive;
    }

    /**
     * The entry's path after the renames made so far.
     */
    private String renamed(ZipEntry entry) {
        String path = NodeUtils.normalizePath(entry.getName());
        for (Map.Entry<String, String> rename : renames.entrySet()) {
            if (path.equals(rename.getKey()) || path.startsWith(rename.getKey() + "/")) {
                path = rename.getValue() + path.substring(rename.getKey().length());
            }
        }
        return path;
    }

    /**
     * Renames the entry at path in the archive's tree; close() writes it into the archive.
     */
    @Override
    public synchronized void rename(String path, String name) throws IOException {
        String parent = NodeUtils.getParentPath(path);
        String renamed = (parent.equals("/") ? "" : parent) + "/" + name;
        if (name.isEmpty() || name.contains("/") || nodes.containsKey(renamed)) {
            throw new IOException(NodeUtils.getFileName(path));
        }
        renames.put(path, renamed);
        load();
    }

    /**
     * Whether entries were renamed through this viewer and not yet written.
     */
    public synchronized boolean isModified() {
        return !renames.isEmpty();
    }

    /**
     * Writes the renamed entries into the archive: a copy under the new names replaces it.
     */
    @Override
    public synchronized void close() {
        if (!isModified()) {
            return;
        }
        File copy = new File(archive.getPath() + ".tmp");
        try (ZipFile zip = new ZipFile(archive); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                ZipEntry renamed = new ZipEntry(renamed(entry).substring(1) + (entry.isDirectory() ? "/" : ""));
                renamed.setTime(entry.getTime());
                out.putNextEntry(renamed);
                try (InputStream in = zip.getInputStream(entry)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            copy.delete();
            return;
        }
        if (copy.renameTo(archive)) {
            renames.clear();
        }
    }
}
