package com.zaldenex.filemanager.service;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The FTP server's port, kept in the default SharedPreferences. -1 (the default) means a random
 * free port.
 */
public class ServerPortSettings {
    private static final String KEY_PORT = "ftp_server_port";

    private ServerPortSettings() {
    }

    public static int getPort(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PORT, -1);
    }

    public static void setPort(Context context, int port) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PORT, port).apply();
    }
}
