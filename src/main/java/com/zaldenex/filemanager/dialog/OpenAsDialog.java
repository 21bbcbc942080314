/*
 * Shows a list of file kinds and tells the target FileListFragment to open the current file as the
 * chosen kind. The SHOW_CHOOSER flag read on attach is passed unchanged with each choice.
 */
package com.zaldenex.filemanager.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.zaldenex.filemanager.file.FileType;
import com.zaldenex.filemanager.fragment.FileListFragment;
import com.fenvoLio.fileManagerPro.R;

public class OpenAsDialog extends BaseDialog {

    /**
     * Read once in onAttach and reused for every selection.
     */
    boolean showChooser;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // getArguments() is dereferenced here, so the arguments must be set. A missing key means false.
        showChooser = getArguments().getBoolean("SHOW_CHOOSER", false);
    }

    @Override
    public Dialog onCreateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The list rows are exactly this array's entries in order. Their positions are the which
        // values handled in the listener below.
        final String[] openAs = getResources().getStringArray(R.array.openas_menu);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(builder.getContext(),
                R.layout.select_dialog_item_material, openAs);
        builder.setAdapter(adapter, new DialogClickListener() {
            @Override
            public void onDialogClick(DialogInterface dialog,
                                      int which) {
                // Assumes getTargetFragment() is a FileListFragment. Cases 0–4 must follow the order of
                // R.array.openas_menu. Any further entry falls to default and does nothing.
                FileListFragment fileList = (FileListFragment) getTargetFragment();
                switch (which) {
                    case 0:
                        fileList.openAs(FileType.TEXT, showChooser);
                        break;
                    case 1:
                        fileList.openAs(FileType.IMAGE, showChooser);
                        break;
                    case 2:
                        fileList.openAs(FileType.AUDIO, showChooser);
                        break;
                    case 3:
                        fileList.openAs(FileType.VIDEO, showChooser);
                        break;
                    case 4:
                        fileList.openAs(FileType.OTHER, showChooser);
                        break;
                    default:
                        break;
                }

            }

        });
        AlertDialog dialog = builder
                .setTitle(R.string.open_as).setCancelable(true)
                .create();
        // Touching outside or pressing back closes the list without calling the click listener, so
        // nothing is opened.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
