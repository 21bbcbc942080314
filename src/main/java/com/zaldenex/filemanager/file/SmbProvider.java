/*
 * Connects to an SMB server through smbj: one SMBClient and the DiskShare named by the first part
 * of the root path, kept until close() drops both. Paths come in as "/share/..." and inShare()
 * turns each into the backslash path inside the share that smbj takes. Every file call runs the
 * inherited load() first, which connects when the share is not open, and is synchronized on the
 * provider. smbj's unchecked exceptions are rethrown as IOExceptions, so the base listing can
 * close and reconnect once.
 */
package com.zaldenex.filemanager.file;

import android.content.Context;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.data.ServerConnectionInfo;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The files of an SMB (LAN) server (key: its saved key in the SMB AccountStore), through smbj.
 * The first part of the root path names the share ("/share/folder"); paths are the server's
 * "/share/..." paths.
 */
public class SmbProvider extends RemoteProvider {

    private SMBClient client;
    /**
     * Set by connect(); isConnected() checks it, and close() clears it together with the client.
     */
    private DiskShare share;

    public SmbProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The saved servers of this location, looked up by key.
     */
    public static AccountStore getInstance(Context context) {
        return AccountStore.forLocation(context, FileLocation2.SMB);
    }

    @Override
    protected boolean isConnected() {
        // A share whose session the server dropped reads as not connected, so the next load()
        // connects again.
        return share != null && share.isConnected();
    }

    @Override
    protected void connect() throws IOException {
        ServerConnectionInfo info = getConnectionInfo();
        // A saved server without a password logs in with an empty one, since the password must be
        // passed as a char array.
        String password = info.getPassword() == null ? "" : info.getPassword();
        client = new SMBClient();
        try {
            // A port of zero or less means none was saved, so SMB's usual 445 is used. The share
            // name is the root path's first part: "/docs/work" gives "docs", and a root of "/"
            // gives an empty name.
            share = (DiskShare) client.connect(info.getHost(), info.getPort() > 0 ? info.getPort() : 445)
                    .authenticate(new AuthenticationContext(info.getUsername(), password.toCharArray(), info.getDomain()))
                    .connectShare(getRootPath().substring(1).split("/")[0]);
        } catch (RuntimeException e) {
            // Closes the client so a connection opened before the login or the share failed does
            // not stay open, and leaves share null for the next load().
            close();
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * The path inside the share: "/share/a/b" gives "a\b".
     */
    private static String inShare(String path) {
        // The search starts at index 1 to skip the leading slash; "/share" alone has no second
        // slash and gives "", the share's own top folder.
        int slash = path.indexOf('/', 1);
        return slash < 0 ? "" : path.substring(slash + 1).replace('/', '\\');
    }

    @Override
    protected List<FileItem> list(String path) throws IOException {
        List<FileItem> items = new ArrayList<>();
        try {
            for (FileIdBothDirectoryInformation file : share.list(inShare(path))) {
                // The listing includes the folder itself and its parent as "." and "..", which are
                // dropped.
                if (!file.getFileName().equals(".") && !file.getFileName().equals("..")) {
                    // A set directory bit in the attributes marks a folder; getEndOfFile is the
                    // size in bytes.
                    items.add(new RemoteFileItem(this, child(path, file.getFileName()),
                            (file.getFileAttributes() & FileAttributes.FILE_ATTRIBUTE_DIRECTORY.getValue()) != 0,
                            file.getEndOfFile(), file.getLastWriteTime().toEpochMillis()));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
        return items;
    }

    /**
     * Runs load() so the share is open; the returned File stays open, and the streams below close
     * it.
     */
    private File open(String path, AccessMask access, SMB2CreateDisposition disposition) throws IOException {
        load();
        try {
            // All share access is granted, so other clients may read, write or delete the file
            // while it is open here.
            return share.openFile(inShare(path), EnumSet.of(access), null, SMB2ShareAccess.ALL, disposition, null);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized InputStream openRead(String path) throws IOException {
        // FILE_OPEN fails when no file is at path rather than creating one.
        final File file = open(path, AccessMask.GENERIC_READ, SMB2CreateDisposition.FILE_OPEN);
        // Closing the stream also closes the smbj File handle, which would otherwise stay open on
        // the server.
        return new FilterInputStream(file.getInputStream()) {
            @Override
            public void close() throws IOException {
                super.close();
                file.close();
            }
        };
    }

    @Override
    public synchronized OutputStream openWrite(String path) throws IOException {
        // FILE_OVERWRITE_IF creates the file, or empties an existing one, before writing.
        final File file = open(path, AccessMask.GENERIC_WRITE, SMB2CreateDisposition.FILE_OVERWRITE_IF);
        return new FilterOutputStream(file.getOutputStream()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // FilterOutputStream would otherwise pass the array on one byte at a time; handing
                // the whole block to the smbj stream keeps writes in chunks.
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                super.close();
                file.close();
            }
        };
    }

    @Override
    public synchronized void rename(String path, String newName) throws IOException {
        load();
        // The entry is opened with DELETE access, which the rename needs; try-with-resources
        // closes its handle afterwards.
        try (DiskEntry entry = share.open(inShare(path), EnumSet.of(AccessMask.DELETE, AccessMask.GENERIC_READ), null,
                SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null)) {
            // The target is also made share-relative, so it always lies in the same share as the
            // entry.
            entry.rename(inShare(child(NodeUtils.getParentPath(path), newName)));
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void delete(String path) throws IOException {
        load();
        try {
            if (share.folderExists(inShare(path))) {
                // The false turns off recursion, so only an empty folder is removed.
                share.rmdir(inShare(path), false);
            } else {
                share.rm(inShare(path));
            }
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void makeFolder(String path) throws IOException {
        load();
        try {
            share.mkdir(inShare(path));
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void close() {
        // Closing the client ends its connections, and the share's session with them.
        if (client != null) {
            client.close();
        }
        client = null;
        share = null;
    }
}
