package com.zaldenex.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.p;
import android.app.AlertDialog;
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
public class RenameLocationDialogFragment extends p {

    @Override
    public Dialog c(Bundle savedInstanceState) {
        final FileLocation2 location = (FileLocation2) k().getSerializable("LOCATION");
        final int key = k().getInt("LOCATION_KEY");
        final Context context = n().getApplicationContext();
        final AccountStore store = AccountStore.forLocation(context, location);
        AccountStore.Account account = store == null ? null : store.getAccount(key);

        final EditText input = new EditText(n());
        input.setId(android.R.id.edit);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        if (account != null) {
            input.setText(account.getLabel());
            input.selectAll();
        }

        return new AlertDialog.Builder(n())
                .setTitle(R.string.menu_rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogClickListener() {
                    @Override
                    public void onDialogClick(DialogInterface d, int which) {
                        String name = input.getText().toString().trim();
                        if (store == null || store.getAccount(key) == null || name.isEmpty()) {
                            return;
                        }
                        store.setDisplayName(key, name);
                        if (l() instanceof RemoteListFragment) {
                            ((RemoteListFragment) l()).onLocationEdited(location, key);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
