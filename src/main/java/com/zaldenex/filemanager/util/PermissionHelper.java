package com.zaldenex.filemanager.util;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.zaldenex.filemanager.listener.SimpleClickListener;

/**
 * The runtime permission for reading the device's accounts (GET_ACCOUNTS), which the Google Drive
 * location asks for.
 */
public class PermissionHelper {
    private static final String ACCOUNT_PERMISSION = Manifest.permission.GET_ACCOUNTS;

    private PermissionHelper() {
    }

    /** True before Android 6.0, where the permission is granted at install. */
    public static boolean hasAccountPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(ACCOUNT_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The answer arrives in the fragment's onRequestPermissionsResult with the request code. */
    public static void requestAccountPermission(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[]{ACCOUNT_PERMISSION}, requestCode);
    }

    /**
     * Shows an indefinite snackbar with the message and an OK action that runs the listener.
     */
    public static Snackbar showSnackbar(View view, int messageRes, SimpleClickListener listener) {
        Snackbar snackbar = Snackbar.make(view, messageRes, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(android.R.string.ok, listener);
        snackbar.show();
        return snackbar;
    }

    /** Opens the system's details screen of this app; the return arrives with the request code. */
    public static void openAppDetails(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
        fragment.startActivityForResult(intent, requestCode);
    }

    /** True when there are results and every one is a grant. */
    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Whether the system advises explaining the account permission before asking again. */
    public static boolean shouldShowRationale(Fragment fragment) {
        return fragment.shouldShowRequestPermissionRationale(ACCOUNT_PERMISSION);
    }
}
