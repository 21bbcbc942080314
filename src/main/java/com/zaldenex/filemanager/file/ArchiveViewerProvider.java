package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The entries of one ZIP archive as a folder tree of TreeItems, read with java.util.zip when
 * loaded. Paths are entry paths with a leading "/"; the archive's root is "/". Folders that the
 * archive names only through their entries' paths are added to the tree too. Entries renamed,
 * deleted or added here show so at once; close() writes the changes into the archive.
 */
public class ArchiveViewerProvider extends Provider {

    private final File archive;
    private final Map<String, TreeItem> nodes = new HashMap<>();
    /**
     * Changes not yet written, in order: {path, new path} renames a path and all below it, {path,
     * null} deletes them, {null, path, file} adds a folder, or a file with the bytes of file.
     */
    private final List<String[]> changes = new ArrayList<>();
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
                add(renamed(NodeUtils.normalizePath(entry.getName()), 0), entry.isDirectory(),
                        Math.max(entry.getSize(), 0), Math.max(entry.getTime(), 0));
            }
        } catch (ZipException e) {
            throw new IOException("archive is not a ZIP archive: " + e.getMessage(), e);
        }
        for (int i = 0; i < changes.size(); i++) {
            String[] change = changes.get(i);
            if (change[0] == null) {
                add(renamed(change[1], i + 1), change[2] == null, change[2] == null ? 0 : new File(change[2]).length(),
                        System.currentTimeMillis());
            }
        }
        loaded = true;
    }

    /** Adds the node at path to the tree, unless path is null (deleted) or there already. */
    private void add(String path, boolean directory, long size, long time) {
        if (path != null && !nodes.containsKey(path)) {
            TreeItem item = new TreeItem(this, path, directory, directory ? 0 : size, time);
            nodes.put(path, item);
            addToParent(item, time);
        }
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
     * The path after the changes from index first on, in the order they were made; null when one
     * deletes it.
     */
    private String renamed(String path, int first) {
        for (String[] change : changes.subList(first, changes.size())) {
            if (path != null && change[0] != null
                    && (path.equals(change[0]) || path.startsWith(change[0] + "/"))) {
                path = change[1] == null ? null : change[1] + path.substring(change[0].length());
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
        change(path, renamed, null);
    }

    @Override
    public synchronized void delete(String path) throws IOException {
        change(NodeUtils.normalizePath(path), null, null);
    }

    @Override
    public synchronized void makeFolder(String path) throws IOException {
        change(null, path, null);
    }

    /** A file whose bytes are added to the tree at path when the stream is closed. */
    @Override
    public synchronized OutputStream openWrite(final String path) throws IOException {
        final File bytes = File.createTempFile("entry", null, getContext().getCacheDir());
        return new FileOutputStream(bytes) {
            @Override
            public void close() throws IOException {
                super.close();
                change(null, path, bytes.getPath());
            }
        };
    }

    /** Entries are read by extracting them: a paste from an archive into one is refused. */
    @Override
    public InputStream openRead(String path) throws IOException {
        throw new IOException(NodeUtils.getFileName(path));
    }

    private synchronized void change(String... change) throws IOException {
        changes.add(change);
        load();
    }

    /**
     * Whether entries were changed through this viewer and not yet written.
     */
    public synchronized boolean isModified() {
        return !changes.isEmpty();
    }

    /**
     * Writes the changes into the archive: a copy with them replaces it.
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
                put(out, renamed(NodeUtils.normalizePath(entry.getName()), 0), entry.isDirectory(), entry.getTime(),
                        zip.getInputStream(entry));
            }
            for (int i = 0; i < changes.size(); i++) {
                String[] change = changes.get(i);
                if (change[0] == null) {
                    put(out, renamed(change[1], i + 1), change[2] == null, System.currentTimeMillis(),
                            change[2] == null ? null : new FileInputStream(change[2]));
                }
            }
        } catch (IOException e) {
            copy.delete();
            return;
        }
        if (copy.renameTo(archive)) {
            for (String[] change : changes) {
                if (change[2] != null) {
                    new File(change[2]).delete();
                }
            }
            changes.clear();
        }
    }

    /** Writes the entry at path (none when null) with the bytes of in, and closes in. */
    private static void put(ZipOutputStream out, String path, boolean directory, long time, InputStream in)
            throws IOException {
        try (InputStream bytes = in) {
            if (path != null) {
                ZipEntry entry = new ZipEntry(path.substring(1) + (directory ? "/" : ""));
                entry.setTime(time);
                out.putNextEntry(entry);
                if (bytes != null) {
                    bytes.transferTo(out);
                }
                out.closeEntry();
            }
        }
    }
}
