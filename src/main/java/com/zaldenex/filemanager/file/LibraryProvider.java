package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The files of one library (IMAGE, VIDEO, AUDIO, DOCUMENT or ARCHIVE), told by their extension,
 * found anywhere under the main storage root. Hidden folders (name starting with ".", such as
 * the recycle bin ".recycle") are not searched. The library's root lists every such file at once;
 * any other path lists the library's files directly in that folder.
 */
public class LibraryProvider extends Provider {

    private static final Set<String> IMAGE = set("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final Set<String> VIDEO = set("mp4", "mkv", "avi", "3gp", "webm", "mov");
    private static final Set<String> AUDIO = set("mp3", "wav", "ogg", "flac", "m4a", "aac");
    private static final Set<String> DOCUMENT = set("txt", "pdf", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "odt", "ods", "odp", "rtf", "csv", "htm", "html");
    private static final Set<String> ARCHIVE = set("zip", "rar", "7z", "tar", "gz", "tgz", "bz2",
            "xz");

    public LibraryProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The library a file of this name belongs to by its extension; null for none.
     */
    public static FileLocation2 getLibrary(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (IMAGE.contains(ext)) {
            return FileLocation2.IMAGE;
        } else if (VIDEO.contains(ext)) {
            return FileLocation2.VIDEO;
        } else if (AUDIO.contains(ext)) {
            return FileLocation2.AUDIO;
        } else if (DOCUMENT.contains(ext)) {
            return FileLocation2.DOCUMENT;
        } else if (ARCHIVE.contains(ext)) {
            return FileLocation2.ARCHIVE;
        }
        return null;
    }

    @Override
    public List<FileItem> listFiles(String path) throws IOException {
        List<File> files = new ArrayList<>();
        if (path.equals(getRootPath())) {
            File root = LocalStorageProvider.getMainStorageRoot();
            if (!root.isDirectory()) {
                throw new IOException("Can't read " + root);
            }
            LocalStorageProvider.collectFiles(root, true, files);
        } else {
            File[] children = new File(path).listFiles();
            if (children == null) {
                throw new IOException("Can't read " + path);
            }
            files.addAll(Arrays.asList(children));
        }
        List<FileItem> items = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && getLibrary(file.getName()) == getLocation()) {
                items.add(new MediaFileItem(getContext(), getLocation(), file));
            }
        }
        return items;
    }

    @Override
    public FileItem getFile(String path) throws IOException {
        return LocalStorageProvider.itemFor(getContext(), getLocation(), new File(path));
    }

    private static Set<String> set(String... extensions) {
        return new HashSet<>(Arrays.asList(extensions));
    }
}
