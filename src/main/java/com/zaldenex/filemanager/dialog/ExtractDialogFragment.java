/*
 * Shows a list dialog of three ways to extract an archive and passes the chosen one to the target
 * fragment. initArguments reads the archive name and the selection details and builds the dialog
 * title from them. onCreateDialog builds the list, rewrites its second entry with the archive's
 * base name, and turns the tapped position into an ExtractMode for
 * FileListFragment.onExtractModeSelected.
 */
package com.zaldenex.filemanager.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.zaldenex.filemanager.file.NodeUtils;
import com.zaldenex.filemanager.fragment.FileListFragment;
import com.fenvoLio.fileManagerPro.R;

import java.io.File;

public class ExtractDialogFragment extends BaseDialog {

    /**
     * Dialog title: the archive's file name when everything is extracted, otherwise a pluralised
     * count of the selected items.
     */
    private String summary;
    private String filePath;
    private boolean extractAll;
    private int selectedItemCount;

    public enum ExtractMode {
        HERE,
        AUTO,
        CHOOSE
    }

    @Override
    public void initArguments() {
        super.initArguments();
        // Only the name part returned by NodeUtils.getFileName is kept, so the later getBaseName
        // call works on a bare name rather than on a full path.
        filePath = NodeUtils.getFileName(getArguments().getString("filePath"));
        // A missing "extractAll" argument counts as true, so the title falls back to the file
        // name.
        extractAll = getArguments().getBoolean("extractAll", true);
        selectedItemCount = getArguments().getInt("selectedItemSize", 0);

        if (extractAll) {
            // 全展開
            summary = filePath;
        } else {
            // The count is passed twice: once to choose the plural form and once as the format
            // argument that fills it in.
            summary = getResources().getQuantityString(R.plurals.num_items_plurals, selectedItemCount, selectedItemCount);
        }
    }

    @Override
    public Dialog onCreateDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        String[] extractMenu = getResources().getStringArray(R.array.extract_menu);
        // 現在のサイズのまま2つ目の項目の値を変更する。つまり自動ファイル名の変更
        extractMenu[1] = getString(R.string.extract_to_file_name, NodeUtils.getBaseName(filePath) + File.separator);
        ListAdapter adapter = new ArrayAdapter<>(builder.getContext(), R.layout.select_dialog_item_material, extractMenu);
        DialogInterface.OnClickListener listener = new DialogClickListener() {
            @Override
            public void onDialogClick(DialogInterface dialog, int which) {
                // The target fragment must have been set, and must be a FileListFragment, before
                // the dialog is shown; otherwise this cast or the calls below throw.
                FileListFragment fileListFragment = (FileListFragment) ExtractDialogFragment.this.getTargetFragment();
                // Positions 0 to 2 follow the order of the extract_menu entries; any other
                // position is ignored.
                switch (which) {
                    case 0:
                        fileListFragment.onExtractModeSelected(ExtractMode.HERE);
                        break;
                    case 1:
                        fileListFragment.onExtractModeSelected(ExtractMode.AUTO);
                        break;
                    case 2:
                        fileListFragment.onExtractModeSelected(ExtractMode.CHOOSE);
                        break;
                }
            }
        };
        android.app.AlertDialog dialog = builder.setAdapter(adapter, listener).setTitle(summary).create();
        return dialog;
    }
}
