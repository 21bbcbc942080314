package com.zaldenex.filemanager.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.p;

/**
 * Base of the app's simple dialogs. The arguments are read once in initArguments() as the
 * fragment is created; the dialog is built by onCreateDialog(), which takes no arguments.
 */
public abstract class BaseDialog extends p {

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        initArguments();
    }

    /**
     * Reads the arguments (k()). Called from onCreate, when the fragment is attached.
     */
    public void initArguments() {
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        return onCreateDialog();
    }

    public abstract Dialog onCreateDialog();
}
