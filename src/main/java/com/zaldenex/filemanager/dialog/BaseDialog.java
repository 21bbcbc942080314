package com.zaldenex.filemanager.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Base of the app's simple dialogs. The arguments are read once in initArguments() as the
 * fragment is created; the dialog is built by onCreateDialog(), which takes no arguments.
 */
public abstract class BaseDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    /**
     * Reads the arguments (getArguments()). Called from onCreate, when the fragment is attached.
     */
    public void initArguments() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return onCreateDialog();
    }

    public abstract Dialog onCreateDialog();
}
