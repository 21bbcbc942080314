package com.zaldenex.filemanager.file;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.bookmark.Bookmark;
import com.zaldenex.filemanager.data.ServerConnectionInfo;
import com.zaldenex.filemanager.listener.ConnectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Connections to the servers of one location (FTP, SFTP, SMB, WebDAV) and the bookmarks of saved
 * servers and cloud accounts, read from their AccountStores.
 */
public class ConnectionFactory {

    private static final FileLocation2[] SERVER_LOCATIONS = {
            FileLocation2.FTP, FileLocation2.SFTP, FileLocation2.SMB, FileLocation2.WEBDAV};

    private static final FileLocation2[] CLOUD_LOCATIONS = {
            FileLocation2.DROPBOX, FileLocation2.GOOGLEDRIVE, FileLocation2.ONEDRIVE,
            FileLocation2.YANDEX, FileLocation2.BOX};

    private final Context context;
    private final FileLocation2 location;

    private ConnectionFactory(Context context, FileLocation2 location) {
        this.context = context.getApplicationContext();
        this.location = location;
    }

    public static ConnectionFactory getInstance(Context context, FileLocation2 location) {
        return new ConnectionFactory(context, location);
    }

    /**
     * Connects to the server info describes (key: the saved server's key, -100 for a new one) off
     * the UI thread, and tells the listener on the main thread. save: keep the server in its
     * AccountStore once connected; the listener then hears of its key.
     */
    public void connect(final int key, final ServerConnectionInfo info, final ConnectionListener listener,
                        final boolean save) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                RemoteProvider provider = (RemoteProvider) Provider.create(context, location, key);
                provider.setConnectionInfo(info);
                try {
                    provider.load();
                } catch (IOException | RuntimeException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConnectionFailed(location, info.getHost(), info.getPort(), info.getUsername());
                        }
                    });
                    return;
                } finally {
                    provider.close();
                }
                final int saved = save ? AccountStore.forLocation(context, location).saveServer(key, info) : key;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnected(location, saved);
                    }
                });
            }
        }).start();
    }

    /**
     * The saved connection fields of the server with this key; null when there is none.
     */
    public ServerConnectionInfo getConnectionInfo(int key) {
        AccountStore store = AccountStore.forLocation(context, location);
        return store != null ? store.getConnectionInfo(key) : null;
    }

    /**
     * A bookmark for each saved FTP, SFTP, SMB and WebDAV server.
     */
    public static List<Bookmark> getBookmarks(Context context) {
        return bookmarksOf(context, SERVER_LOCATIONS);
    }

    /**
     * A bookmark for each saved Dropbox, Google Drive, OneDrive, Yandex.Disk and Box account.
     */
    public static List<Bookmark> getCloudBookmarks(Context context) {
        return bookmarksOf(context, CLOUD_LOCATIONS);
    }

    private static List<Bookmark> bookmarksOf(Context context, FileLocation2[] locations) {
        List<Bookmark> bookmarks = new ArrayList<>();
        for (FileLocation2 location : locations) {
            for (AccountStore.Account account : AccountStore.forLocation(context, location).getAccounts()) {
                bookmarks.add(Bookmark.create(context, location, account.getKey()));
            }
        }
        return bookmarks;
    }
}
