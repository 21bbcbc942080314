package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

/**
 * The files of a Yandex.Disk account (key: its saved key in the YANDEX AccountStore).
 */
public class YandexProvider extends CloudProvider {

    public YandexProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The saved accounts of this location.
     */
    public static AccountStore getAccounts(Context context) {
        return AccountStore.forLocation(context, FileLocation2.YANDEX);
    }
}
