package com.zaldenex.filemanager.user;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * The app's access to storage and accounts: the storage permission, the system's document-tree
 * (storage access) picker, and the state of the account permission request, which is kept in the
 * default SharedPreferences. Calls without a Context use the application context that
 * MainActivity hands to init(Context).
 */
public class StorageAccess {
    private static final String KEY_ACCOUNT_PERMISSION_STATE = "account_permission_state";
    private static final String KEY_DOCUMENT_TREE_CANCELED = "sdcard_document_tree_canceled";

    private static Context appContext;

    private StorageAccess() {
    }

    /** Called once by MainActivity with any context; the application context is kept. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Records that the user cancelled the SD card's document-tree grant.
     */
    public static void onDocumentTreeCanceled(Context context) {
        prefs(context).edit().putBoolean(KEY_DOCUMENT_TREE_CANCELED, true).apply();
    }

    /**
     * Whether the system offers the document-tree (storage access) picker: from Android 5.0.
     */
    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The option NetworkListFragment passes to its BookmarkAdapter; the same value as
     * isAvailable(), which RemoteListFragment passes to the same constructor argument.
     */
    public static boolean getListOption() {
        return isAvailable();
    }

    /**
     * Whether the app may use the shared storage: all-files access from Android 11, the storage
     * permission from Android 6.0 (false
     * before init(Context)), granted at install before that.
     */
    public static boolean isGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return appContext != null
                && appContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The outcome of the last account permission request: 0 never asked, 1 granted, 2 denied,
     * 3 denied for good (blocked).
     */
    public static void setAccountPermissionState(Context context, int state) {
        prefs(context).edit().putInt(KEY_ACCOUNT_PERMISSION_STATE, state).apply();
    }

    public static int getAccountPermissionState(Context context) {
        return prefs(context).getInt(KEY_ACCOUNT_PERMISSION_STATE, 0);
    }
}
