package com.zaldenex.filemanager.settings;

import com.zaldenex.filemanager.command.Clipboard;

/**
 * App-wide state that screens ask about.
 */
public class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    private AppSettings() {
    }

    /** Whether a paste is pending, i.e. the clipboard holds files. */
    public boolean isPasteMode() {
        return Clipboard.getInstance().hasItems();
    }
}
