package com.zaldenex.filemanager.file;

import android.content.Context;

import com.zaldenex.filemanager.FileLocation2;

/**
 * The files of a Box account (key: its saved key in the BOX AccountStore).
 */
public class BoxProvider extends CloudProvider {

    public BoxProvider(Context context, FileLocation2 location, int key) {
        super(context, location, key);
    }

    /**
     * The saved accounts of this location.
     */
    public static AccountStore getAccounts(Context context) {
        return AccountStore.forLocation(context, FileLocation2.BOX);
    }
}
