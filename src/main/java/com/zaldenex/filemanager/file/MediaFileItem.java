package com.zaldenex.filemanager.file;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.format.DateUtils;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;

/**
 * A local file whose media details (image and video resolution, play time) can be read, for the
 * properties dialog. The details are read from the file on each call; "" when it has none.
 */
public class MediaFileItem extends LocalFileItem {

    public MediaFileItem(Context context, FileLocation2 location, File file) {
        super(context, location, file);
    }

    /**
     * "width x height" of an image, read from its header.
     */
    public String getImageResolution() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "";
        }
        return options.outWidth + " x " + options.outHeight;
    }

    /**
     * "width x height" of a video.
     */
    public String getVideoResolution() {
        String width = readMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = readMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (width == null || height == null) {
            return "";
        }
        return width + " x " + height;
    }

    /**
     * The play time of a video or audio file, e.g. "3:07".
     */
    public String getDuration() {
        String millis = readMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (millis == null) {
            return "";
        }
        try {
            return DateUtils.formatElapsedTime(Long.parseLong(millis) / 1000);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * The file's path, size and time, for error reports.
     */
    public String getInfo() {
        return getPath() + " size=" + getSize() + " modified=" + getLastModified()
                + " readable=" + canRead();
    }

    private String readMetadata(int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getPath());
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
