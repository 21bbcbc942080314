/*
 * Holds one operation's counts, byte sizes and source and target paths, which its thread fills in
 * as the work goes on and the dialog reads through the getters and the text builders. Every field
 * is volatile, so each read sees the latest single write.
 */
package com.zaldenex.filemanager.operation;

import android.content.Context;
import android.text.format.Formatter;

/**
 * The progress of one FileOperation, written by the operation's thread and read by the progress
 * dialog. Counts are of files and folders; sizes are of file bytes.
 */
public class TaskProgress {

    private volatile int totalCount;
    private volatile int processedCount;
    private volatile long totalSize;
    private volatile long processedSize;

    private volatile String fromName;
    private volatile String toName;
    private volatile String fromPath;
    private volatile String toPath;
    private volatile String currentFileName;

    public int getTotalCount() {
        return totalCount;
    }

    public int getProcessedCount() {
        return processedCount;
    }

    /**
     * "done / total" in bytes, e.g. "1.2 MB / 3.4 MB".
     */
    public CharSequence getSizeText(Context context) {
        return Formatter.formatFileSize(context, processedSize) + " / "
                + Formatter.formatFileSize(context, totalSize);
    }

    /**
     * By bytes when there are any, else by count, e.g. "42%".
     */
    public CharSequence getPercentText() {
        long percent;
        if (totalSize > 0) {
            // Bytes decide when any are known; for example, 512 of 2048 bytes gives 25.
            percent = processedSize * 100 / totalSize;
        } else if (totalCount > 0) {
            // The 100L makes the product a long; for example, 3 of 10 items gives 30.
            percent = processedCount * 100L / totalCount;
        } else {
            percent = 0;
        }
        // Capped so that a processed total above the expected total still shows no more than 100%.
        return Math.min(percent, 100) + "%";
    }

    /**
     * "done/total", e.g. "3/10".
     */
    public String getCountText() {
        return processedCount + "/" + totalCount;
    }

    public String getFromName() {
        return fromName;
    }

    public String getToName() {
        return toName;
    }

    public String getFromPath() {
        return fromPath;
    }

    public String getToPath() {
        return toPath;
    }

    public CharSequence getCurrentFileName() {
        return currentFileName;
    }

    void setTotal(int count, long size) {
        totalCount = count;
        totalSize = size;
    }

    void addProcessed(int count, long size) {
        processedCount += count;
        processedSize += size;
    }

    void setPaths(String fromPath, String toPath) {
        this.fromPath = fromPath;
        this.toPath = toPath;
        // The names shown are the last segments of the paths, taken by nameOf.
        this.fromName = nameOf(fromPath);
        this.toName = nameOf(toPath);
    }

    void setCurrentFileName(String name) {
        currentFileName = name;
    }

    private static String nameOf(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // A path with no slash, or the single "/", is kept whole, while "/sdcard/Download" gives
        // "Download".
        if (slash < 0 || path.length() == 1) {
            return path;
        }
        return path.substring(slash + 1);
    }
}
