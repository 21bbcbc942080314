package com.zaldenex.filemanager.listener;

import com.zaldenex.filemanager.FileLocation2;

/**
 * Told the outcome of a connection attempt to a remote location.
 */
public interface ConnectionListener {

    void onConnected(FileLocation2 location);

    /**
     * key is the saved key of the server or account the connection was made with.
     */
    void onConnected(FileLocation2 location, int key);

    void onConnectionFailed(FileLocation2 location, String host, int port, String user);
}
