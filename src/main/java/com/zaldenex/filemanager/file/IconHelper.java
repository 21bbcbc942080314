package com.zaldenex.filemanager.file;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaldenex.filemanager.FileLocation2;
import com.fenvoLio.fileManagerPro.R;

/**
 * Icons of folders and files, from the app's drawables. A file gets the icon of the library its
 * extension belongs to (image, music, video, document, archive); other files get the document
 * icon.
 */
public class IconHelper {

    private IconHelper() {
    }

    /**
     * node, small and open don't change the picture: the app has a single folder drawable.
     */
    public static Drawable getDirectoryIcon(Context context, Object node, boolean small, boolean open) {
        return context.getDrawable(R.drawable.icon_folder_full_s);
    }

    /**
     * small picks the small variant of the drawable.
     */
    public static Drawable getFileIcon(Context context, String path, boolean small) {
        FileLocation2 library = LibraryProvider.getLibrary(NodeUtils.getFileName(path));
        int id;
        if (library == FileLocation2.IMAGE) {
            id = small ? R.drawable.icon_folder_image_s : R.drawable.icon_folder_image;
        } else if (library == FileLocation2.VIDEO) {
            id = small ? R.drawable.icon_folder_video_s : R.drawable.icon_folder_video;
        } else if (library == FileLocation2.AUDIO) {
            id = small ? R.drawable.icon_folder_music_s : R.drawable.icon_folder_music;
        } else if (library == FileLocation2.ARCHIVE) {
            id = small ? R.drawable.icon_file_archive_s : R.drawable.icon_file_archive;
        } else {
            id = small ? R.drawable.icon_folder_document_s : R.drawable.icon_folder_document;
        }
        return context.getDrawable(id);
    }
}
