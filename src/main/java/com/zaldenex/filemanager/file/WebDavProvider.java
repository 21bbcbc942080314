package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

/**
 * The files of a WebDAV server (key: its saved key in the WEBDAV AccountStore).
 */
public class WebDavProvider extends RemoteProvider {

    public WebDavProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }
}
