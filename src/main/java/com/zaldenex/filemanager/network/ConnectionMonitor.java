package com.zaldenex.filemanager.network;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.SparseLongArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps which remote-location screens (FTP, SFTP, SMB) are open, and when each connection (by its
 * key) was last used. A connection the server dropped is opened again by its provider on the
 * next listing (RemoteProvider).
 */
public class ConnectionMonitor {
    private static final ConnectionMonitor INSTANCE = new ConnectionMonitor();

    private final List<Fragment> fragments = new ArrayList<>();
    private final SparseLongArray lastActive = new SparseLongArray();

    public static ConnectionMonitor getInstance() {
        return INSTANCE;
    }

    private ConnectionMonitor() {
    }

    public synchronized void register(Fragment fragment) {
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public synchronized void unregister(Fragment fragment) {
        fragments.remove(fragment);
    }

    /** Records that the connection with this key is in use now. */
    public synchronized void markActive(int connectionKey) {
        lastActive.put(connectionKey, SystemClock.elapsedRealtime());
    }
}
