package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudStorage;

/**
 * The files of a cloud account (key: its saved key in the location's AccountStore), through the
 * storage of the location's service (its name: "dropbox", "googledrive"...) for the account's
 * name. The five cloud providers share it, and the USB storage's, whose drive works alike.
 */
public abstract class CloudProvider extends RemoteProvider {

    private CloudStorage storage;

    public CloudProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    @Override
    protected boolean isConnected() {
        return storage != null;
    }

    /**
     * The account's storage; an IOException when the account is gone.
     */
    protected CloudStorage openStorage() throws IOException {
        AccountStore.Account account = AccountStore.forLocation(getContext(), getLocation()).getAccount(getKey());
        if (account == null) {
            throw new IOException("No account " + getKey());
        }
        return new CloudStorage(getLocation().getName(), account.getAccountName());
    }

    /**
     * Opens the storage; an IOException when it is gone.
     */
    @Override
    protected void connect() throws IOException {
        CloudStorage opened = openStorage();
        opened.list("/");
        storage = opened;
    }

    @Override
    protected List<FileItem> list(String path) throws IOException {
        List<FileItem> items = new ArrayList<>();
        for (File file : storage.list(path)) {
            items.add(new RemoteFileItem(this, child(path, file.getName()), file.isDirectory(),
                    file.isDirectory() ? 0 : file.length(), file.lastModified()));
        }
        return items;
    }

    @Override
    public synchronized InputStream openRead(String path) throws IOException {
        load();
        return storage.download(path);
    }

    @Override
    public synchronized OutputStream openWrite(String path) throws IOException {
        load();
        return storage.upload(path);
    }

    @Override
    public synchronized void rename(String path, String newName) throws IOException {
        load();
        storage.move(path, child(NodeUtils.getParentPath(path), newName));
    }

    @Override
    public synchronized void delete(String path) throws IOException {
        load();
        storage.delete(path);
    }

    @Override
    public synchronized void makeFolder(String path) throws IOException {
        load();
        storage.createFolder(path);
    }

    @Override
    public synchronized void close() {
        storage = null;
    }
}
