package com.zaldenex.filemanager.command;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zaldenex.filemanager.FileLocation;
import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.dialog.DialogClickListener;
import com.zaldenex.filemanager.file.FileDirectory;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.LocalStorageProvider;
import com.zaldenex.filemanager.fragment.PasteFragment;
import com.zaldenex.filemanager.operation.FileOperation;
import com.fenvoLio.fileManagerPro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the delete commands screens start without a file list, and hands them to the host's
 * runCommand (which runs them in the CommandService). The listener is called on the main thread.
 */
public class TaskRunner {

    /** Delete mode: the files go to the recycle bin. */
    public static final int MODE_RECYCLE = 0;
    /** Delete mode: the files are deleted for good. */
    public static final int MODE_PERMANENT = 1;

    /**
     * Empties the recycle bin of location after a confirm dialog. A storage that needs the
     * document-tree grant fails with NEED_STORAGE_PERMISSION as the reason.
     */
    public static void runTask(PasteFragment host, FileLocation2 location,
            CommandTask.Listener listener) {
        Activity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        String root = location.getRootPath();
        if (root == null || LocalStorageProvider.needsStorageAccess(activity, location)) {
            if (listener != null) {
                listener.onFinish(CommandTask.Result.FAILURE, root == null ? "empty_recycle_bin"
                        : "NEED_STORAGE_PERMISSION", null, new ArrayList<String>());
            }
            return;
        }
        String bin = new File(root, FileLocation.RECYCLE_BIN_DIR).getPath();
        FileOperation operation = new FileOperation(activity, FileOperation.EMPTY_RECYCLE_BIN,
                null, bin);
        confirm(host, operation, R.string.menu_empty, R.string.delete_forever_message, listener);
    }

    /**
     * Deletes files (mode MODE_RECYCLE or MODE_PERMANENT). With confirm, a dialog with titleRes
     * and msgRes asks first, and declining calls listener.onCancel(). titleRes also titles the
     * progress.
     */
    public static void runTask(final PasteFragment host, FileDirectory dir, List<FileItem> files,
            int mode, boolean confirm, int titleRes, int msgRes,
            final CommandTask.Listener listener) {
        Activity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        int type = mode == MODE_PERMANENT ? FileOperation.DELETE_PERMANENTLY : FileOperation.DELETE;
        final FileOperation operation = new FileOperation(activity, type, files, null);
        operation.setTitle(activity.getText(titleRes));
        if (confirm) {
            confirm(host, operation, titleRes, msgRes, listener);
        } else {
            host.runCommand(new CommandTask(operation, listener), false);
        }
    }

    /**
     * Asks with titleRes and msgRes, then runs the operation; declining calls listener.onCancel().
     */
    private static void confirm(final PasteFragment host, final FileOperation operation, int titleRes,
            int msgRes, final CommandTask.Listener listener) {
        AlertDialog dialog = new AlertDialog.Builder(host.getActivity())
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setPositiveButton(android.R.string.ok, new DialogClickListener() {
                    @Override
                    public void onDialogClick(DialogInterface d, int which) {
                        host.runCommand(new CommandTask(operation, listener), false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogClickListener() {
                    @Override
                    public void onDialogClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.show();
    }
}
