package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.settings.Preferences;

import java.io.IOException;

import cloud.CloudStorage;
import usb.UsbMassStorage;

/**
 * The files of a USB storage device attached over USB host mode, through its mass-storage driver.
 */
public class UsbStorageProvider extends CloudProvider {

    public UsbStorageProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The attached drive; an IOException when none is attached.
     */
    @Override
    protected CloudStorage openStorage() throws IOException {
        if (Preferences.getInstance().getStatus(Preferences.Type.USB_DEVICE) != Preferences.Status.AVAILABLE) {
            throw new IOException("No USB storage attached");
        }
        return new UsbMassStorage();
    }
}
