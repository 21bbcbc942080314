package com.zaldenex.filemanager.operation;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.dialog.FileProgressDialog;
import com.zaldenex.filemanager.file.ArchiveViewerProvider;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.LocalFileItem;
import com.zaldenex.filemanager.file.LocalProvider;
import com.zaldenex.filemanager.file.Provider;
import com.zaldenex.filemanager.file.RemoteFileItem;
import com.zaldenex.filemanager.file.RemoteProvider;
import com.zaldenex.filemanager.file.NodeUtils;
import com.zaldenex.filemanager.file.RecycleBinProvider;
import com.zaldenex.filemanager.file.TreeItem;
import com.fenvoLio.fileManagerPro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * One file operation on local files, run by the CommandService through run() off the UI thread.
 * The type is one of the modes FileProgressDialog tells apart: the paste modes (copy, move) show
 * source and target folder names, rename shows both full paths, and the others show the current
 * file name. Observers hear when the work is counted, of each processed file, and of the end.
 */
public class FileOperation {

    public static final int COPY = 0;
    public static final int MOVE = 1;
    public static final int RENAME = 2;
    /** Moves the items into the recycle bin of their storage. */
    public static final int DELETE = 3;
    public static final int DELETE_PERMANENTLY = 4;
    public static final int COMPRESS = 7;
    public static final int EXTRACT = 9;
    /** Moves recycle-bin entries back to where they were deleted from. */
    public static final int RESTORE = 10;
    public static final int EMPTY_RECYCLE_BIN = 11;

    /**
     * Called on the thread that runs the operation.
     */
    public interface Observer {
        /** The work is counted; getProgress() has its totals. */
        void onReady(FileOperation operation);

        void onProgress(FileOperation operation);

        /** The run ended, finished, failed or cancelled. */
        void onFinished(FileOperation operation);
    }

    /**
     * Receives the operation when the user hides its progress dialog.
     */
    public interface TaskManager {
        void moveToBackground(FileOperation operation, FileProgressDialog dialog);
    }

    /** Hiding only closes the dialog; the operation keeps running on its thread. */
    private static final TaskManager DIALOG_CLOSER = new TaskManager() {
        @Override
        public void moveToBackground(FileOperation operation, FileProgressDialog dialog) {
            dialog.dismiss();
        }
    };

    private final Context context;
    private final int type;
    private final List<FileItem> items;
    private final String target;
    private final TaskProgress progress = new TaskProgress();
    private final ArrayList<String> errors = new ArrayList<String>();
    private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();
    private final Provider local;
    private Provider targetProvider;
    private CharSequence title;
    private volatile boolean cancelled;

    /**
     * target by type: COPY, MOVE, EXTRACT the destination folder path; RENAME the new name;
     * COMPRESS the zip file path; EMPTY_RECYCLE_BIN the recycle bin folder path; DELETE and
     * DELETE_PERMANENTLY none. RENAME acts on the first item. EXTRACT takes entries of one
     * archive (TreeItems, the root for all); COPY and MOVE of entries extract them too.
     */
    public FileOperation(Context context, int type, List<FileItem> items, String target) {
        this.context = context.getApplicationContext();
        this.type = type;
        this.items = items == null ? new ArrayList<FileItem>() : new ArrayList<FileItem>(items);
        this.target = target;
        this.local = new LocalProvider(this.context, FileLocation2.MAINSTORAGE, 0);
    }

    /**
     * The provider of the list that COPY and MOVE paste into: a remote one takes the files
     * through its calls.
     */
    public void setTargetProvider(Provider provider) {
        targetProvider = provider;
    }

    public int getType() {
        return type;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        if (title != null) {
            return title;
        }
        switch (type) {
            case COPY:
            case MOVE:
                return context.getText(android.R.string.paste);
            case RENAME:
                return context.getText(R.string.menu_rename);
            case COMPRESS:
                return context.getText(R.string.menu_compress);
            case EXTRACT:
                return context.getText(R.string.menu_extract);
            case RESTORE:
                return context.getText(R.string.menu_restore);
            default:
                return context.getText(R.string.recycle_bin);
        }
    }

    /**
     * A short name of the type for listeners and events, e.g. "copy".
     */
    public String getName() {
        switch (type) {
            case COPY:
                return "copy";
            case MOVE:
                return "move";
            case RENAME:
                return "rename";
            case DELETE:
                return "delete";
            case DELETE_PERMANENTLY:
                return "delete_permanently";
            case COMPRESS:
                return "compress";
            case EXTRACT:
                return "extract";
            case RESTORE:
                return "restore";
            default:
                return "empty_recycle_bin";
        }
    }

    /**
     * The path of the first item, or the target when there are no items.
     */
    public String getSourcePath() {
        return items.isEmpty() ? target : items.get(0).getPath();
    }

    public TaskProgress getProgress() {
        return progress;
    }

    public TaskManager getTaskManager() {
        return DIALOG_CLOSER;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    /**
     * Stops the run at the next file or buffer; a partly written file is removed.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Names of the files that failed. Read it after the run.
     */
    public ArrayList<String> getErrors() {
        return errors;
    }

    /**
     * Does the work on the calling thread; call it once.
     */
    public void run() {
        try {
            switch (type) {
                case COPY:
                case MOVE:
                    paste(type == MOVE);
                    break;
                case RENAME:
                    rename();
                    break;
                case DELETE:
                    delete(true);
                    break;
                case DELETE_PERMANENTLY:
                    delete(false);
                    break;
                case COMPRESS:
                    compress();
                    break;
                case EXTRACT:
                    extract();
                    break;
                case RESTORE:
                    restore();
                    break;
                case EMPTY_RECYCLE_BIN:
                    emptyRecycleBin();
                    break;
            }
        } catch (IOException | RuntimeException e) {
            errors.add(e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            for (Observer o : observers) {
                o.onFinished(this);
            }
        }
    }

    // ---- the operations ----

    private void paste(boolean move) throws IOException {
        boolean intoArchive = targetProvider instanceof ArchiveViewerProvider;
        if (intoArchive && items.get(0) instanceof TreeItem) {
            // An archive's entries are not pasted into an archive: refused before anything changes.
            throw new IOException(items.get(0).getName());
        }
        if (!intoArchive && !items.isEmpty() && items.get(0) instanceof TreeItem) {
            // Entries of an archive are copied out of it; after a cut, then deleted from it.
            extract();
            if (move && errors.isEmpty() && !cancelled) {
                Provider archive = ((TreeItem) items.get(0)).getProvider();
                for (FileItem item : items) {
                    archive.delete(item.getPath());
                }
                archive.close();
            }
            return;
        } else if (intoArchive || targetProvider instanceof RemoteProvider
                || items.get(0) instanceof RemoteFileItem) {
            transferAll(target);
            return;
        }
        List<File> sources = toFiles(items);
        File destDir = new File(target);
        String fromPath = sources.isEmpty() ? null : sources.get(0).getParent();
        progress.setPaths(fromPath, destDir.getPath());
        countAndReady(sources);
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("Cannot create " + destDir.getPath());
        }
        for (File src : sources) {
            if (cancelled) {
                return;
            }
            if (isInside(destDir, src)) {
                // A folder cannot be pasted into itself.
                errors.add(src.getName());
                continue;
            }
            if (move && destDir.getCanonicalFile().equals(src.getCanonicalFile().getParentFile())) {
                // Moving into the folder it is in already.
                long[] ts = countTree(src);
                processed((int) ts[0], ts[1], src.getName());
                continue;
            }
            File dest = uniqueFile(destDir, src.getName());
            if (move) {
                move(src, dest);
            } else {
                copyTree(src, dest);
            }
        }
    }

    /**
     * Copies, or moves, the items into folder through the providers (a server's, the target
     * list's, or the local one's); a null folder deletes them.
     */
    private void transferAll(String folder) throws IOException {
        long size = 0;
        for (FileItem item : items) {
            size += item.getSize();
        }
        progress.setPaths(NodeUtils.getParentPath(items.get(0).getPath()), folder);
        progress.setTotal(items.size(), size);
        ready();
        for (FileItem item : items) {
            if (cancelled) {
                return;
            }
            try {
                transfer(item, folder);
                processed(1, 0, item.getName());
            } catch (IOException e) {
                errors.add(item.getName());
            }
        }
    }

    private void transfer(FileItem item, String folder) throws IOException {
        Provider from = item instanceof RemoteFileItem ? ((RemoteFileItem) item).getProvider() : local;
        Provider to = targetProvider instanceof RemoteProvider || targetProvider instanceof ArchiveViewerProvider
                ? targetProvider : local;
        String dest = folder == null ? null : to == local ? uniqueFile(new File(folder), item.getName()).getPath()
                : folder + (folder.endsWith("/") ? "" : "/") + uniqueName(item.getName(), namesIn(to, folder)::contains);
        if (item.isDirectory()) {
            if (dest != null) {
                to.makeFolder(dest);
            }
            for (FileItem child : from.listFiles(item.getPath())) {
                if (cancelled) {
                    return;
                }
                transfer(child, dest);
            }
        } else if (dest != null) {
            progress.setCurrentFileName(item.getName());
            InputStream in = from.openRead(item.getPath());
            OutputStream out = to.openWrite(dest);
            boolean done = false;
            try {
                done = pump(in, out);
            } finally {
                in.close();
                out.close();
            }
            if (!done) {
                to.delete(dest);
                return;
            }
        }
        if (folder == null || type == MOVE) {
            from.delete(item.getPath());
        }
    }

    /**
     * Moves src to dest: a rename, or a copy and a delete on another file system.
     */
    private void move(File src, File dest) {
        long[] ts = countTree(src);
        if (src.renameTo(dest)) {
            processed((int) ts[0], ts[1], src.getName());
            return;
        }
        int errorCount = errors.size();
        copyTree(src, dest);
        if (!cancelled && errors.size() == errorCount) {
            deleteTree(src, false);
        }
    }

    private void restore() throws IOException {
        List<File> sources = toFiles(items);
        countAndReady(sources);
        for (File src : sources) {
            String original = RecycleBinProvider.getOriginalPath(src);
            if (cancelled) {
                return;
            } else if (original == null) {
                errors.add(src.getName());
                continue;
            }
            File dest = new File(original);
            dest.getParentFile().mkdirs();
            move(src, uniqueFile(dest.getParentFile(), dest.getName()));
        }
    }

    private void rename() throws IOException {
        if (!items.isEmpty() && items.get(0) instanceof RemoteFileItem) {
            // An archive's entry is renamed in the archive's tree, which is written when its
            // viewer closes; a server's file on the server.
            RemoteFileItem item = (RemoteFileItem) items.get(0);
            item.getProvider().rename(item.getPath(), target);
            return;
        }
        File src = toFiles(items).get(0);
        File dest = new File(src.getParentFile(), target);
        progress.setPaths(src.getPath(), dest.getPath());
        progress.setTotal(1, 0);
        ready();
        if (target.isEmpty() || target.contains("/") || dest.exists() || !src.renameTo(dest)) {
            errors.add(src.getName());
            return;
        }
        processed(1, 0, dest.getName());
    }

    private void delete(boolean toRecycleBin) throws IOException {
        if (!items.isEmpty() && items.get(0) instanceof RemoteFileItem) {
            // Files of a server have no recycle bin: they are deleted for good.
            transferAll(null);
            return;
        }
        List<File> sources = toFiles(items);
        countAndReady(sources);
        for (File src : sources) {
            if (cancelled) {
                return;
            }
            File bin = toRecycleBin ? recycleBinOf(src) : null;
            if (toRecycleBin && bin == null) {
                // On no storage with a recycle bin: kept, and reported.
                errors.add(src.getName());
                continue;
            }
            if (bin == null || isInside(src, bin)) {
                // Permanent, or already in the recycle bin.
                deleteTree(src, true);
                continue;
            }
            if (!bin.isDirectory() && !bin.mkdirs()) {
                errors.add(src.getName());
                continue;
            }
            File dest = uniqueFile(bin, src.getName());
            RecycleBinProvider.setOriginalPath(dest, src.getPath());
            move(src, dest);
        }
    }

    private void emptyRecycleBin() throws IOException {
        File bin = new File(target);
        File[] children = bin.listFiles();
        List<File> sources = new ArrayList<File>();
        if (children != null) {
            for (File f : children) {
                sources.add(f);
            }
        }
        countAndReady(sources);
        for (File f : sources) {
            if (cancelled) {
                return;
            }
            deleteTree(f, true);
        }
    }

    private void compress() throws IOException {
        List<File> sources = toFiles(items);
        File zip = new File(target);
        zip = uniqueFile(zip.getParentFile(), zip.getName());
        progress.setPaths(sources.isEmpty() ? null : sources.get(0).getParent(), zip.getPath());
        countAndReady(sources);
        boolean done = false;
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            for (File src : sources) {
                if (cancelled) {
                    break;
                }
                addToZip(out, src, src.getName());
            }
            done = !cancelled;
        } finally {
            out.close();
            if (!done) {
                zip.delete();
            }
        }
    }

    /**
     * Writes the chosen entries and all below them into the target folder, by their paths below
     * the folder of the archive that holds the first one.
     */
    private void extract() throws IOException {
        Set<String> chosen = new HashSet<String>();
        for (FileItem item : items) {
            collectEntries((TreeItem) item, chosen);
        }
        File archive = ((TreeItem) items.get(0)).getArchive();
        String parent = NodeUtils.getParentPath(items.get(0).getPath());
        int base = parent.equals("/") ? 1 : parent.length() + 1;
        File destDir = new File(target);
        progress.setPaths(archive.getPath(), destDir.getPath());
        List<ZipEntry> entries = new ArrayList<ZipEntry>();
        ZipFile zip = new ZipFile(archive);
        try {
            long size = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (chosen.contains(NodeUtils.normalizePath(entry.getName()))) {
                    entries.add(entry);
                    size += Math.max(entry.getSize(), 0);
                }
            }
            int count = entries.size();
            progress.setTotal(count, size);
            ready();
            String destRoot = destDir.getCanonicalPath() + File.separator;
            // A name taken at the top of the destination is written under a free one.
            Map<String, String> free = new HashMap<String, String>();
            for (ZipEntry entry : entries) {
                if (cancelled) {
                    return;
                }
                String path = NodeUtils.normalizePath(entry.getName()).substring(base);
                String top = path.split("/")[0];
                File out = new File(destDir, free.computeIfAbsent(top, name -> uniqueFile(destDir, name).getName())
                        + path.substring(top.length()));
                if (!out.getCanonicalPath().startsWith(destRoot)) {
                    // The entry names a place outside the destination folder.
                    errors.add(entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    processed(1, 0, out.getName());
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                try {
                    copyStream(in, out, out.getName());
                } catch (IOException ex) {
                    errors.add(entry.getName());
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    // ---- helpers ----

    private static void collectEntries(TreeItem item, Set<String> paths) {
        paths.add(item.getPath());
        if (item.getChildren() != null) {
            for (TreeItem child : item.getChildren()) {
                collectEntries(child, paths);
            }
        }
    }

    /**
     * Local items only; items of other locations (servers, clouds, archives) go to the errors.
     */
    private List<File> toFiles(List<FileItem> list) {
        List<File> files = new ArrayList<File>();
        for (FileItem item : list) {
            if (item instanceof LocalFileItem) {
                files.add(((LocalFileItem) item).getFile());
            } else {
                errors.add(item.getName());
            }
        }
        return files;
    }

    private void countAndReady(List<File> sources) {
        int count = 0;
        long size = 0;
        for (File f : sources) {
            long[] ts = countTree(f);
            count += ts[0];
            size += ts[1];
        }
        progress.setTotal(count, size);
        ready();
    }

    private void ready() {
        for (Observer o : observers) {
            o.onReady(this);
        }
    }

    private void processed(int count, long size, String name) {
        progress.setCurrentFileName(name);
        progress.addProcessed(count, size);
        for (Observer o : observers) {
            o.onProgress(this);
        }
    }

    /** {files and folders, bytes} of a tree. */
    private static long[] countTree(File f) {
        long[] result = {1, 0};
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    long[] ts = countTree(c);
                    result[0] += ts[0];
                    result[1] += ts[1];
                }
            }
        } else {
            result[1] = f.length();
        }
        return result;
    }

    private void copyTree(File src, File dest) {
        if (cancelled) {
            return;
        }
        if (src.isDirectory()) {
            if (!dest.isDirectory() && !dest.mkdirs()) {
                errors.add(src.getName());
                return;
            }
            processed(1, 0, src.getName());
            File[] children = src.listFiles();
            if (children != null) {
                for (File c : children) {
                    copyTree(c, new File(dest, c.getName()));
                }
            }
            return;
        }
        try {
            InputStream in = new FileInputStream(src);
            try {
                copyStream(in, dest, src.getName());
            } finally {
                in.close();
            }
            dest.setLastModified(src.lastModified());
        } catch (IOException e) {
            errors.add(src.getName());
        }
    }

    /**
     * Writes in to dest and counts one file; a cancelled or failed copy leaves no dest.
     */
    private void copyStream(InputStream in, File dest, String name) throws IOException {
        progress.setCurrentFileName(name);
        OutputStream out = new FileOutputStream(dest);
        boolean done = false;
        try {
            if (!pump(in, out)) {
                return;
            }
            done = true;
        } finally {
            out.close();
            if (!done) {
                dest.delete();
            }
        }
        processed(1, 0, name);
    }

    /**
     * Copies in to out, telling observers of each chunk; false when cancelled on the way.
     */
    private boolean pump(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            if (cancelled) {
                return false;
            }
            out.write(buffer, 0, n);
            progress.addProcessed(0, n);
            for (Observer o : observers) {
                o.onProgress(this);
            }
        }
        return true;
    }

    /**
     * count is false when the tree was counted already (the delete after a copy).
     */
    private void deleteTree(File f, boolean count) {
        if (cancelled && count) {
            return;
        }
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    deleteTree(c, count);
                }
            }
        }
        long size = f.isDirectory() ? 0 : f.length();
        if (!f.delete() && f.exists()) {
            errors.add(f.getName());
        }
        if (count) {
            processed(1, size, f.getName());
        }
    }

    private void addToZip(ZipOutputStream out, File f, String entryName) throws IOException {
        if (cancelled) {
            return;
        }
        if (f.isDirectory()) {
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            processed(1, 0, f.getName());
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    addToZip(out, c, entryName + "/" + c.getName());
                }
            }
            return;
        }
        progress.setCurrentFileName(f.getName());
        ZipEntry entry = new ZipEntry(entryName);
        entry.setTime(f.lastModified());
        out.putNextEntry(entry);
        InputStream in = new FileInputStream(f);
        try {
            if (!pump(in, out)) {
                return;
            }
        } finally {
            in.close();
        }
        out.closeEntry();
        processed(1, 0, f.getName());
    }

    /** True when dir is f or lies under it. */
    private static boolean isInside(File dir, File f) throws IOException {
        String d = dir.getCanonicalPath();
        String p = f.getCanonicalPath();
        return d.equals(p) || d.startsWith(p.endsWith(File.separator) ? p : p + File.separator);
    }

    /**
     * dir/name, or "base (n).ext" with the first free n when dir/name exists.
     */
    private static File uniqueFile(File dir, String name) {
        return new File(dir, uniqueName(name, n -> new File(dir, n).exists()));
    }

    /**
     * name, or "base (n).ext" with the first free n when name is taken.
     */
    private static String uniqueName(String name, Predicate<String> taken) {
        String free = name;
        String base = NodeUtils.getBaseName(name);
        String ext = name.substring(base.length());
        for (int i = 1; taken.test(free); i++) {
            free = base + " (" + i + ")" + ext;
        }
        return free;
    }

    /** The names in folder, listed through provider. */
    private static List<String> namesIn(Provider provider, String folder) throws IOException {
        List<String> names = new ArrayList<>();
        for (FileItem item : provider.listFiles(folder)) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * The recycle bin of the storage the file is on: the folder FileLocation.RECYCLE_BIN_DIR under
     * that storage's root (main storage, SD card or USB storage); null when the file is on none.
     */
    private static File recycleBinOf(File f) throws IOException {
        String path = f.getCanonicalPath();
        FileLocation2[] storages = {FileLocation2.MAINSTORAGE, FileLocation2.SDCARD,
                FileLocation2.USBMOUNT, FileLocation2.USBVOLUME};
        String best = null;
        for (FileLocation2 storage : storages) {
            String root = storage.getRootPath();
            if (root == null || root.equals("/")) {
                continue;
            }
            root = new File(root).getCanonicalPath();
            if (path.startsWith(root + File.separator)
                    && (best == null || root.length() > best.length())) {
                best = root;
            }
        }
        return best == null ? null : new File(best, FileLocation.RECYCLE_BIN_DIR);
    }
}
