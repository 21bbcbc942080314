package com.zaldenex.filemanager.file;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import java.util.Date;

/**
 * Sizes and dates as the user's locale writes them.
 */
public class FileSizeFormatter {

    private FileSizeFormatter() {
    }

    /**
     * A byte count as text, e.g. 1234567 as "1.23 MB".
     */
    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * A time in milliseconds as the device's date and time, e.g. "12/31/2024 11:59 PM".
     */
    public static String formatDate(Context context, long time) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }
}
