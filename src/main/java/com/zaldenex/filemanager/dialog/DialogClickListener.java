/*
 * Forwards every click, with its dialog and button, to the abstract onDialogClick, so each handler
 * implements just that method.
 */
package com.zaldenex.filemanager.dialog;

import android.content.DialogInterface;

/**
 * A DialogInterface.OnClickListener with one callback, onDialogClick.
 */
public abstract class DialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        onDialogClick(dialog, which);
    }

    public abstract void onDialogClick(DialogInterface dialog, int which);
}
