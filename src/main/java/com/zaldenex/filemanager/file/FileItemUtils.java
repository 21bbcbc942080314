package com.zaldenex.filemanager.file;

/**
 * Tests on file items.
 */
public class FileItemUtils {

    private FileItemUtils() {
    }

    /**
     * A special item is a file that belongs to one of the libraries (image, video, audio,
     * document or archive, by its extension), so library locations show it (see
     * FileLocation2.isVisible). Folders are never special.
     */
    public static boolean isSpecialItem(FileItem item) {
        return !item.isDirectory() && LibraryProvider.getLibrary(item.getName()) != null;
    }
}
