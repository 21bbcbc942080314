package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

/**
 * The files of a USB storage device attached over USB host mode.
 */
public class UsbStorageProvider extends RemoteProvider {

    public UsbStorageProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }
}
