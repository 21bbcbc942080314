/*
 * Keeps one commons-net client per provider, made by connect from the saved connection details and
 * dropped by close, and uses it for listing, streaming reads and writes, renames, deletes and new
 * folders. Each public operation is synchronized and calls load before touching the client, and a
 * failed server command ends in an IOException carrying the server's last reply text.
 */
package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.data.ServerConnectionInfo;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of an FTP or FTPS server (key: its saved key in the FTP AccountStore), through
 * commons-net: TLS explicit or implicit, active or passive mode and the charset as saved.
 */
public class FtpProvider extends RemoteProvider {

    /**
     * Null before connect and after close, which isConnected checks before the socket state.
     */
    private FTPClient client;

    public FtpProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The saved servers of this location, looked up by key.
     */
    public static AccountStore getInstance(Context context) {
        return AccountStore.forLocation(context, FileLocation2.FTP);
    }

    @Override
    protected boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    protected void connect() throws IOException {
        ServerConnectionInfo info = getConnectionInfo();
        // The FTPSClient boolean picks implicit TLS, encrypted from the start, over explicit TLS
        // negotiated after connecting.
        client = info.isSecure() ? new FTPSClient(info.isImplicitMode()) : new FTPClient();
        client.setControlEncoding(info.getCharset() != null ? info.getCharset() : "UTF-8");
        // A saved port of zero or less falls back to the client's own default port.
        client.connect(info.getHost(), info.getPort() > 0 ? info.getPort() : client.getDefaultPort());
        if (!client.login(info.getUsername(), info.getPassword())) {
            String reply = client.getReplyString();
            // The reply is read first because close sets client to null.
            close();
            throw new IOException(reply);
        }
        // PBSZ 0 and PROT P ask the server to encrypt the data connections as well as the control
        // connection.
        if (client instanceof FTPSClient) {
            ((FTPSClient) client).execPBSZ(0);
            ((FTPSClient) client).execPROT("P");
        }
        client.setFileType(FTP.BINARY_FILE_TYPE);
        if (info.isActiveMode()) {
            client.enterLocalActiveMode();
        } else {
            client.enterLocalPassiveMode();
        }
    }

    @Override
    protected List<FileItem> list(String path) throws IOException {
        List<FileItem> items = new ArrayList<>();
        for (FTPFile file : client.listFiles(path)) {
            // Null entries and the . and .. entries are skipped; a missing timestamp becomes 0.
            if (file != null && !file.getName().equals(".") && !file.getName().equals("..")) {
                items.add(new RemoteFileItem(this, child(path, file.getName()), file.isDirectory(), file.getSize(),
                        file.getTimestamp() == null ? 0 : file.getTimestamp().getTimeInMillis()));
            }
        }
        // An empty result can't tell a failed listing from an empty folder, so the reply code
        // decides, with below 300 counting as success.
        check(client.getReplyCode() < 300);
        return items;
    }

    private void check(boolean done) throws IOException {
        if (!done) {
            throw new IOException(client.getReplyString());
        }
    }

    @Override
    public synchronized InputStream openRead(String path) throws IOException {
        load();
        InputStream in = client.retrieveFileStream(path);
        check(in != null);
        return new FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                super.close();
                // Closing the data stream leaves the transfer's final reply unread;
                // completePendingCommand reads it before the client takes another command, and
                // returns false when the transfer failed.
                check(client.completePendingCommand());
            }
        };
    }

    @Override
    public synchronized OutputStream openWrite(String path) throws IOException {
        load();
        OutputStream out = client.storeFileStream(path);
        check(out != null);
        return new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Passes whole buffers straight on, since FilterOutputStream's own version writes
                // one byte at a time.
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                super.close();
                check(client.completePendingCommand());
            }
        };
    }

    @Override
    public synchronized void rename(String path, String newName) throws IOException {
        load();
        // The new name stays in the same folder: /pub/a.txt renamed to b.txt becomes the child
        // b.txt of /pub.
        check(client.rename(path, child(NodeUtils.getParentPath(path), newName)));
    }

    @Override
    public synchronized void delete(String path) throws IOException {
        load();
        // The path is tried as a file first; only when that fails is it removed as a directory.
        check(client.deleteFile(path) || client.removeDirectory(path));
    }

    @Override
    public synchronized void makeFolder(String path) throws IOException {
        load();
        check(client.makeDirectory(path));
    }

    @Override
    public synchronized void close() {
        if (client != null) {
            try {
                client.disconnect();
            } catch (IOException e) {
                // Closed already.
            }
            client = null;
        }
    }
}
