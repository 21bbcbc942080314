package com.zaldenex.filemanager.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Locale;

/**
 * Small display, dialog and port helpers.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the dialog fragment under the tag. The last argument (the caller's
     * "showFromSelfFragment") changes nothing: the dialog is always added to the given manager.
     */
    public static void showDialog(FragmentManager manager, android.app.DialogFragment dialog, String tag,
                                  boolean showFromSelfFragment) {
        dialog.show(manager, tag);
    }

    /** The screen width in dp. */
    public static int getScreenWidthDp(Activity activity) {
        return activity.getResources().getConfiguration().screenWidthDp;
    }

    /** A whole percentage, e.g. 75 gives "75%". */
    public static String formatPercent(int percent) {
        return String.format(Locale.getDefault(), "%d%%", percent);
    }

    /** A TCP port that is free now, chosen by the system. */
    public static int findFreePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("no free port", e);
        }
    }

    /** Whether a server socket can be bound to the port now; false for numbers outside 0-65535. */
    public static boolean isPortAvailable(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
