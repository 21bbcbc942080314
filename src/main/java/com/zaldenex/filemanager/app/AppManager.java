package com.zaldenex.filemanager.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Installed apps, looked up through the PackageManager by their key (the package name).
 */
public class AppManager {

    private static AppManager instance;

    private final PackageManager packageManager;

    private AppManager(Context context) {
        packageManager = context.getApplicationContext().getPackageManager();
    }

    public static synchronized AppManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppManager(context);
        }
        return instance;
    }

    /**
     * An app's key is its package name.
     */
    public static String getAppKey(String packageName) {
        return packageName;
    }

    /**
     * The installed app with this key; null when none is installed.
     */
    public AppItem getApp(String appKey) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(appKey, 0);
            return new AppItem(packageManager.getApplicationLabel(info),
                    packageManager.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
