package com.zaldenex.filemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a file screen. Whether it shows the inside of an archive, and the screen's list
 * mode, change nothing in it.
 */
public class FileListView extends ListView {

    public FileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsArchiveFile(boolean archiveFile) {
    }

    public void setMode(int mode) {
    }
}
