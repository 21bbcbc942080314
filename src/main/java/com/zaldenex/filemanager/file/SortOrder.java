package com.zaldenex.filemanager.file;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The order of a file list, by the names FileLocation2 and the fragments give ("NameUp",
 * "DateDown", ...). Folders come before files, except in RecursiveDown, the size order of a list
 * whose folder sizes are their whole contents, and in DateDownNoSeparate.
 */
public enum SortOrder {
    NameUp, NameDown, DateUp, DateDown, SizeUp, SizeDown, TypeUp, TypeDown, RecursiveDown, DateDownNoSeparate;

    /**
     * An unknown or null name gives NameUp.
     */
    public static SortOrder fromName(String name) {
        for (SortOrder order : values()) {
            if (order.name().equals(name)) {
                return order;
            }
        }
        return NameUp;
    }

    public void sort(List<FileItem> items) {
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                if (a.isDirectory() != b.isDirectory() && SortOrder.this != RecursiveDown
                        && SortOrder.this != DateDownNoSeparate) {
                    return a.isDirectory() ? -1 : 1;
                }
                int byName = a.getName().compareToIgnoreCase(b.getName());
                int order;
                switch (SortOrder.this) {
                    case NameDown:
                        return -byName;
                    case DateUp:
                        order = Long.compare(a.getLastModified(), b.getLastModified());
                        break;
                    case DateDown:
                    case DateDownNoSeparate:
                        order = Long.compare(b.getLastModified(), a.getLastModified());
                        break;
                    case SizeUp:
                        order = Long.compare(a.getSize(), b.getSize());
                        break;
                    case SizeDown:
                    case RecursiveDown:
                        order = Long.compare(b.getSize(), a.getSize());
                        break;
                    case TypeUp:
                        order = extension(a).compareTo(extension(b));
                        break;
                    case TypeDown:
                        order = extension(b).compareTo(extension(a));
                        break;
                    default:
                        order = 0;
                }
                // Equal items keep the name order.
                return order != 0 ? order : byName;
            }
        });
    }

    private static String extension(FileItem item) {
        String name = item.getName().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
