package com.zaldenex.filemanager.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Where the storage roots are and what kind they are, kept in the app's default shared
 * preferences. init(Context) is called once by MainActivity before any location is used.
 */
public class Preferences {

    public static final String KEY_MAIN_STORAGE_PATH = "main_storage_path";
    public static final String KEY_SD_CARD_PATH = "sd_card_path";
    public static final String KEY_MAIN_STORAGE_REMOVABLE = "main_storage_removable";
    public static final String KEY_SD_CARD_REMOVABLE = "sd_card_removable";

    public enum Type {
        USB_DEVICE
    }

    public enum Status {
        AVAILABLE, NOT_AVAILABLE
    }

    private static Preferences instance;

    private final Context context;
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static synchronized void init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Preferences(context);
        }
    }

    public static synchronized Preferences getInstance() {
        return instance;
    }

    /**
     * The application context, for the parts that have none of their own.
     */
    public Context getContext() {
        return context;
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    /**
     * The saved main storage root, or the device's primary external storage.
     */
    public String getMainStoragePath() {
        return prefs.getString(KEY_MAIN_STORAGE_PATH,
                Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * The saved SD card root, else that of the mounted removable volume; null when none is found.
     */
    public String getSdCardPath() {
        String path = prefs.getString(KEY_SD_CARD_PATH, null);
        if (path == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (StorageVolume volume : ((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).getStorageVolumes()) {
                if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    path = volume.getDirectory().getPath();
                }
            }
        }
        return path;
    }

    public boolean isSdCardMounted() {
        String path = getSdCardPath();
        return path != null && new File(path).isDirectory();
    }

    public boolean isMainStorageRemovable() {
        return prefs.getBoolean(KEY_MAIN_STORAGE_REMOVABLE, Environment.isExternalStorageRemovable());
    }

    public boolean isSdCardRemovable() {
        return prefs.getBoolean(KEY_SD_CARD_REMOVABLE, true);
    }

    public Status getStatus(Type type) {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        boolean attached = usb != null && !usb.getDeviceList().isEmpty();
        return attached ? Status.AVAILABLE : Status.NOT_AVAILABLE;
    }
}
