package com.zaldenex.filemanager.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import com.zaldenex.filemanager.FileLocation2;

import java.text.DateFormat;
import java.util.Date;

/**
 * One file or folder of a location, as a provider lists it.
 */
public abstract class FileItem {

    protected final Context context;

    protected FileItem(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public abstract String getPath();

    public abstract boolean isDirectory();

    public abstract long getSize();

    public abstract long getLastModified();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract FileLocation2 getLocation();

    public boolean isHidden() {
        return getName().startsWith(".");
    }

    public CharSequence getDateText() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date(getLastModified()));
    }

    /**
     * Folders have no size of their own and give an empty text. Files give the long form
     * ("1.21 MB") when longForm is set and the short one otherwise.
     */
    public CharSequence getSizeText(boolean longForm) {
        if (isDirectory()) {
            return "";
        }
        return longForm ? Formatter.formatFileSize(context, getSize())
                : Formatter.formatShortFileSize(context, getSize());
    }

    public Drawable getIcon() {
        return isDirectory() ? IconHelper.getDirectoryIcon(context, null, false, false)
                : IconHelper.getFileIcon(context, getPath(), false);
    }

    /**
     * "Image", "Video" or "Audio" by the file's library; null for folders and other files.
     */
    public String getMediaType() {
        FileLocation2 library = isDirectory() ? null : LibraryProvider.getLibrary(getName());
        if (library == FileLocation2.IMAGE) {
            return "Image";
        } else if (library == FileLocation2.VIDEO) {
            return "Video";
        } else if (library == FileLocation2.AUDIO) {
            return "Audio";
        }
        return null;
    }
}
