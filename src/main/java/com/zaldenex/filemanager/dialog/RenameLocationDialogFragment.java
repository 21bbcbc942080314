/*
 * Builds a dialog with a single-line text field, prefilled and fully selected with the label of
 * the account found by key in the location's AccountStore. On OK the text is trimmed. If the store
 * and the account still exist and the name is not empty, it is saved as the display name and a
 * RemoteListFragment target is told. Otherwise, and on Cancel, nothing changes.
 */
package com.zaldenex.filemanager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.file.AccountStore;
import com.zaldenex.filemanager.fragment.RemoteListFragment;
import com.fenvoLio.fileManagerPro.R;

/**
 * Edits the display name of a saved server or account. Arguments: "LOCATION" (Serializable
 * FileLocation2) and "LOCATION_KEY" (int). A RemoteListFragment target is told of the change.
 */
public class RenameLocationDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FileLocation2 location = (FileLocation2) getArguments().getSerializable("LOCATION");
        final int key = getArguments().getInt("LOCATION_KEY");
        final Context context = getActivity().getApplicationContext();
        final AccountStore store = AccountStore.forLocation(context, location);
        // The store is null for locations that keep no accounts, and then the field starts empty.
        AccountStore.Account account = store == null ? null : store.getAccount(key);

        final EditText input = new EditText(getActivity());
        input.setId(android.R.id.edit);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        if (account != null) {
            // getLabel falls back to the account name. With no display name and account
            // "user@host", the field shows "user@host", and OK saves that text as the display
            // name.
            input.setText(account.getLabel());
            input.selectAll();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogClickListener() {
                    @Override
                    public void onDialogClick(DialogInterface d, int which) {
                        String name = input.getText().toString().trim();
                        // Checked again at click time because the account can be removed while the
                        // dialog is open. Whitespace-only input trims to "" and is rejected.
                        if (store == null || store.getAccount(key) == null || name.isEmpty()) {
                            return;
                        }
                        store.setDisplayName(key, name);
                        // instanceof is false when no target fragment is set, so the notification
                        // is skipped and only the stored name changes.
                        if (getTargetFragment() instanceof RemoteListFragment) {
                            ((RemoteListFragment) getTargetFragment()).onLocationEdited(location, key);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
