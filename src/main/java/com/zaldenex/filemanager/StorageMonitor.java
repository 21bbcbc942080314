package com.zaldenex.filemanager;

import android.content.Intent;

import com.zaldenex.filemanager.settings.Preferences;
import com.zaldenex.filemanager.util.LocalBroadcastHelper;

import java.io.File;

/**
 * Watches whether the storage roots (main storage, SD card), a mounted SD card volume and a USB
 * storage device are there.
 * refresh() reads them again; when that differs from the last reading, their storage-analysis models are marked stale
 * and ACTION_STORAGE_STATUS_CHANGED is broadcast through LocalBroadcastHelper.
 */
public class StorageMonitor {
    public static final String ACTION_STORAGE_STATUS_CHANGED = "local.intent.action.LOCAL_STORAGE_STATUS_CHANGED";

    private static final FileLocation2[] WATCHED = {FileLocation2.MAINSTORAGE, FileLocation2.SDCARD};

    private static final StorageMonitor INSTANCE = new StorageMonitor();

    /** The last reading; null before the first. */
    private String lastState;

    public static StorageMonitor getInstance() {
        return INSTANCE;
    }

    private StorageMonitor() {
    }

    public void refresh() {
        StringBuilder state = new StringBuilder();
        for (FileLocation2 location : WATCHED) {
            String root = location.getRootPath();
            state.append(root).append('=').append(root != null && new File(root).isDirectory()).append(';');
        }
        Preferences preferences = Preferences.getInstance();
        String now = state.append(preferences.isSdCardMounted()).append(preferences.getStatus(Preferences.Type.USB_DEVICE)).toString();
        boolean changed;
        synchronized (this) {
            changed = lastState != null && !lastState.equals(now);
            lastState = now;
        }
        if (changed) {
            for (FileLocation2 location : WATCHED) {
                FileLocation.getFileLocation(location).invalidate();
            }
            LocalBroadcastHelper.getInstance().sendBroadcast(new Intent(ACTION_STORAGE_STATUS_CHANGED));
        }
    }
}
