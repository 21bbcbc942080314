/*
 * Shows a confirm dialog whose message counts the entries in "locations". On OK it walks
 * "locations" and "keys" together by index and removes each account that still exists from its
 * location's AccountStore. It reports each removal to the listener, then the number actually
 * removed. Cancel only closes the dialog, and nothing is removed if no listener was set.
 */
package com.zaldenex.filemanager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.file.AccountStore;
import com.fenvoLio.fileManagerPro.R;

import java.util.ArrayList;

/**
 * Asks to confirm, then removes saved servers or cloud accounts. Arguments: "locations", a
 * Serializable ArrayList of FileLocation2, and "keys", an IntegerArrayList; index i of both names
 * one saved account. The listener hears of each removal and then of the count.
 */
public class DeleteDialog extends DialogFragment {

    public interface DeleteListener {
        void onLocationDeleted(FileLocation2 location, int key);

        /**
         * count is the number actually removed. It can be smaller than the list size, and 0 is
         * still reported.
         */
        void onDeleteFinished(int count);
    }

    private DeleteListener listener;

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both lists are read when the dialog is built. keys must have at least as many entries as
        // locations, or keys.get(i) throws.
        final ArrayList<FileLocation2> locations =
                (ArrayList<FileLocation2>) getArguments().getSerializable("locations");
        final ArrayList<Integer> keys = getArguments().getIntegerArrayList("keys");
        // Taken as the application context so the OK handler does not hold the activity.
        final Context context = getActivity().getApplicationContext();
        int size = locations.size();

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_delete)
                .setPositiveButton(android.R.string.ok, new DialogClickListener() {
                    @Override
                    public void onDialogClick(DialogInterface d, int which) {
                        deleteLocations(context, locations, keys);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The plural form is chosen from the full list size, so selecting 3 entries uses the "3"
        // form even if some will be skipped.
        dialog.setMessage(getResources().getQuantityString(R.plurals.num_items_plurals, size, size));
        return dialog;
    }

    private void deleteLocations(Context context, ArrayList<FileLocation2> locations,
            ArrayList<Integer> keys) {
        int count = 0;
        for (int i = 0; i < locations.size(); i++) {
            FileLocation2 location = locations.get(i);
            // The Integer is unboxed here, so a null entry in keys would throw
            // NullPointerException.
            int key = keys.get(i);
            AccountStore store = AccountStore.forLocation(context, location);
            // A location with no store, or an account already gone, is skipped silently. For
            // example, [FTP, SFTP] with keys [2, 5], where SFTP 5 no longer exists, removes only
            // FTP 2 and ends with onDeleteFinished(1).
            if (store == null || store.getAccount(key) == null) {
                continue;
            }
            store.removeAccount(key);
            count++;
            if (listener != null) {
                listener.onLocationDeleted(location, key);
            }
        }
        if (listener != null) {
            listener.onDeleteFinished(count);
        }
    }
}
