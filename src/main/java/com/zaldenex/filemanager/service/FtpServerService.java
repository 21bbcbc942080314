package com.zaldenex.filemanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The device's FTP server, as a bound service. The server itself comes with its own issue: for
 * now binding starts nothing, so the service never reports a running server, has no address and
 * never calls its listener.
 */
public class FtpServerService extends Service {

    /** Callbacks from the server; they may come from any thread. */
    public interface ServerListener {
        void onStarted();

        void onStopped();

        void onMessage(String message);
    }

    public class LocalBinder extends Binder {
        public FtpServerService getService() {
            return FtpServerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private boolean showHiddenFiles;
    private ServerListener listener;

    /** Always false: no server runs yet. */
    public static boolean isRunning() {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The address clients would use; null while no server runs, which is always for now. */
    public String getAddress() {
        return null;
    }

    /** Whether the server lists hidden files; kept for the server to come. */
    public void setShowHiddenFiles(boolean show) {
        showHiddenFiles = show;
    }

    public void setListener(ServerListener listener) {
        this.listener = listener;
    }
}
