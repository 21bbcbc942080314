package com.zaldenex.filemanager.icon;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;

import com.zaldenex.filemanager.file.FileDirectory;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.LocalFileItem;

/**
 * Loads a picture of an item in the background and shows it as a dialog's icon. Local image files
 * get a thumbnail of themselves; other items keep the icon the dialog already has.
 */
public class FileIconLoader {

    private final Context context;

    /**
     * directory: where the items are listed. Pictures of items that are not local files (read
     * through it) are not loaded yet.
     */
    public FileIconLoader(Context context, FileDirectory directory) {
        this.context = context.getApplicationContext();
    }

    /**
     * size: the thumbnail's edge in pixels.
     */
    public void loadIcon(final FileItem item, final AlertDialog dialog, final int size) {
        if (!(item instanceof LocalFileItem) || !"Image".equals(item.getMediaType())) {
            return;
        }
        final String path = item.getPath();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumbnail = decode(path, size);
                if (thumbnail == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setIcon(new BitmapDrawable(context.getResources(), thumbnail));
                    }
                });
            }
        }, "FileIconLoader").start();
    }

    /**
     * The image scaled down by a power of two to about size, then cut to a size-by-size square.
     */
    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap != null ? ThumbnailUtils.extractThumbnail(bitmap, size, size) : null;
    }
}
