package com.zaldenex.filemanager.file;

import android.content.Context;
import android.text.TextUtils;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.data.ServerConnectionInfo;

import java.io.IOException;
import java.util.List;

/**
 * The files of a server, cloud account or device reached over a connection (key: its saved key in
 * the location's AccountStore). load() connects when no connection is open. A listing that fails
 * connects again once, since the server may have dropped the connection; a failure then is the
 * list's loading error.
 */
public abstract class RemoteProvider extends Provider {

    private ServerConnectionInfo info;

    public RemoteProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The connection fields: those set to try a server, else the saved server's.
     */
    public ServerConnectionInfo getConnectionInfo() {
        if (info == null) {
            AccountStore store = AccountStore.forLocation(getContext(), getLocation());
            info = store == null ? null : store.getConnectionInfo(getKey());
        }
        return info;
    }

    public void setConnectionInfo(ServerConnectionInfo info) {
        this.info = info;
    }

    /**
     * The root path of the connection fields, "/" without one.
     */
    @Override
    public String getRootPath() {
        ServerConnectionInfo connection = getConnectionInfo();
        return connection == null || TextUtils.isEmpty(connection.getRootPath()) ? "/" : connection.getRootPath();
    }

    @Override
    public synchronized void load() throws IOException {
        if (!isConnected()) {
            connect();
        }
    }

    protected abstract boolean isConnected();

    /**
     * Opens the connection; an IOException when the server can't be reached or refuses the login.
     */
    protected abstract void connect() throws IOException;

    /**
     * The entries of the folder at path, on the open connection.
     */
    protected abstract List<FileItem> list(String path) throws IOException;

    @Override
    public synchronized List<FileItem> listFiles(String path) throws IOException {
        load();
        try {
            return list(path);
        } catch (IOException e) {
            close();
            connect();
            return list(path);
        }
    }

    /**
     * The folder at path: the lists ask only for the folders they show.
     */
    @Override
    public FileItem getFile(String path) {
        return new RemoteFileItem(this, path, true, 0, 0);
    }

    /**
     * The path of name in the folder at path.
     */
    protected static String child(String path, String name) {
        return path.endsWith("/") ? path + name : path + "/" + name;
    }
}
