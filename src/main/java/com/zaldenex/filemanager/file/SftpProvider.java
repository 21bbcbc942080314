/*
 * Connects to an SFTP server with a password login through one JSch session and one sftp channel,
 * both held in fields until close() drops them. The inherited load() calls connect() when the
 * channel is not open, and each file call below runs load() first, so any call may open the
 * connection. All of these calls are synchronized on the provider, so one call uses the channel at
 * a time. JSch failures are rethrown as IOExceptions, which lets the base listing close and
 * connect again once.
 */
package com.zaldenex.filemanager.file;

import android.content.Context;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.data.ServerConnectionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of an SFTP server (key: its saved key in the SFTP AccountStore), through JSch with a
 * password login. The server's host key is taken as it is: the app keeps no known hosts.
 */
public class SftpProvider extends RemoteProvider {

    /**
     * Set by connect() and reset to null by close(); isConnected() looks only at the channel.
     */
    private Session session;
    private ChannelSftp channel;

    public SftpProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The saved servers of this location, looked up by key.
     */
    public static AccountStore getInstance(Context context) {
        return AccountStore.forLocation(context, FileLocation2.SFTP);
    }

    @Override
    protected boolean isConnected() {
        // A channel that the server or network dropped reads as not connected, so the next load()
        // connects again.
        return channel != null && channel.isConnected();
    }

    @Override
    protected void connect() throws IOException {
        ServerConnectionInfo info = getConnectionInfo();
        try {
            // A port of zero or less means the saved server has none, so SFTP's usual port 22 is
            // used.
            session = new JSch().getSession(info.getUsername(), info.getHost(), info.getPort() > 0 ? info.getPort() : 22);
            session.setPassword(info.getPassword());
            session.setConfig("StrictHostKeyChecking", "no");
            // The session and the channel each wait at most 15000 ms to connect, so an unreachable
            // server fails the call instead of holding it.
            session.connect(15000);
            channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(15000);
        } catch (JSchException e) {
            // Drops a session that connected before the channel failed, leaving both fields null
            // so isConnected() is false and the next load() starts over.
            close();
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    protected List<FileItem> list(String path) throws IOException {
        List<FileItem> items = new ArrayList<>();
        try {
            // JSch returns the listing as an untyped collection of LsEntry objects, hence the
            // cast.
            for (Object entry : channel.ls(path)) {
                ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) entry;
                // The listing includes the folder itself and its parent as "." and "..", which are
                // dropped.
                if (!file.getFilename().equals(".") && !file.getFilename().equals("..")) {
                    // The server gives the modification time in seconds as an int; multiplying by
                    // 1000L widens it to long milliseconds, so 90 becomes 90000 without int
                    // overflow.
                    items.add(new RemoteFileItem(this, child(path, file.getFilename()), file.getAttrs().isDir(),
                            file.getAttrs().getSize(), file.getAttrs().getMTime() * 1000L));
                }
            }
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
        return items;
    }

    @Override
    public synchronized InputStream openRead(String path) throws IOException {
        load();
        try {
            return channel.get(path);
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized OutputStream openWrite(String path) throws IOException {
        load();
        try {
            return channel.put(path);
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void rename(String path, String newName) throws IOException {
        load();
        try {
            // The new path is newName in path's parent folder, so the entry stays in its folder.
            channel.rename(path, child(NodeUtils.getParentPath(path), newName));
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void delete(String path) throws IOException {
        load();
        try {
            // lstat reads the entry itself rather than a link's target, so a link to a folder is
            // removed with rm.
            if (channel.lstat(path).isDir()) {
                channel.rmdir(path);
            } else {
                channel.rm(path);
            }
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void makeFolder(String path) throws IOException {
        load();
        try {
            channel.mkdir(path);
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void close() {
        // The channel is disconnected before its session, and both fields are cleared even when
        // already null, so a repeated close() does nothing more.
        if (channel != null) {
            channel.disconnect();
        }
        if (session != null) {
            session.disconnect();
        }
        channel = null;
        session = null;
    }
}
