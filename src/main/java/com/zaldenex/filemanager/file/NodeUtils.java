package com.zaldenex.filemanager.file;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Path helpers for "/"-separated paths (local files, servers, archive entries).
 */
public class NodeUtils {

    private NodeUtils() {
    }

    /**
     * The last part of the path: "/a/b.txt" gives "b.txt"; "/" gives "".
     */
    public static String getFileName(String path) {
        String p = stripTrailingSlash(path);
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * The folder holding the path: "/a/b.txt" gives "/a", "/a" gives "/", "/" and "a" give "".
     */
    public static String getParentPath(String path) {
        String p = stripTrailingSlash(path);
        int index = p.lastIndexOf('/');
        if (index < 0 || p.equals("/")) {
            return "";
        }
        return index == 0 ? "/" : p.substring(0, index);
    }

    /**
     * The file name without its last extension: "/a/b.tar.gz" gives "b.tar", "b" gives "b".
     * A leading dot is part of the name (".profile" stays ".profile").
     */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * An absolute path with single slashes, "." and ".." resolved and no trailing slash:
     * "share//dir/./x/../" gives "/share/dir". ".." above the root stays at the root.
     */
    public static String normalizePath(String path) {
        Deque<String> parts = new ArrayDeque<>();
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                parts.pollLast();
            } else {
                parts.addLast(part);
            }
        }
        if (parts.isEmpty()) {
            return "/";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append('/').append(part);
        }
        return sb.toString();
    }

    /**
     * True for the root of the item's location (its root path, or "/").
     */
    public static boolean isRoot(FileItem item) {
        String path = item.getPath();
        if ("/".equals(path)) {
            return true;
        }
        String root = item.getLocation() != null ? item.getLocation().getRootPath() : null;
        return root != null && stripTrailingSlash(root).equals(stripTrailingSlash(path));
    }

    static String stripTrailingSlash(String path) {
        if (path.length() > 1 && path.endsWith("/")) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }
}
