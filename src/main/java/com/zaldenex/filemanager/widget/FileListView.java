package com.zaldenex.filemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a file screen. It remembers whether it shows the inside of an archive and the
 * screen's list mode, for the rows and the screens that ask.
 */
public class FileListView extends ListView {

    private boolean archiveFile;
    private int mode;

    public FileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsArchiveFile(boolean archiveFile) {
        this.archiveFile = archiveFile;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
