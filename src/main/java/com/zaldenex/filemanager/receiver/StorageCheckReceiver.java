package com.zaldenex.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.StorageMonitor;

import java.util.EnumMap;
import java.util.Map;

/**
 * Listens for storage media being mounted, unmounted or removed. On each such broadcast the
 * location's storage-analysis model is marked stale and StorageMonitor reads the roots again.
 * Registered on the application context, once per location and application, and kept.
 */
public class StorageCheckReceiver extends BroadcastReceiver {
    /** The application context each location's receiver is registered on. */
    private static final Map<FileLocation2, Context> registered = new EnumMap<>(FileLocation2.class);

    private final FileLocation2 location;

    private StorageCheckReceiver(FileLocation2 location) {
        this.location = location;
    }

    /** Registers a receiver for the location unless one is registered on this application. */
    public static void register(Context context, FileLocation2 location) {
        Context appContext = context.getApplicationContext();
        synchronized (registered) {
            if (registered.get(location) == appContext) {
                return;
            }
            registered.put(location, appContext);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(new StorageCheckReceiver(location), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(new StorageCheckReceiver(location), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLocation.getFileLocation(location).invalidate();
        StorageMonitor.getInstance().refresh();
    }
}
