package com.zaldenex.filemanager.app;

import android.graphics.drawable.Drawable;

/**
 * An installed app: its label and icon as the package manager gives them.
 */
public class AppItem {

    private final CharSequence label;
    private final Drawable icon;

    AppItem(CharSequence label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getLabel() {
        return label;
    }
}
