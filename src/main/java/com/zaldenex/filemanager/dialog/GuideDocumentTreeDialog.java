/*
 * Builds a non-cancelable dialog that explains how to grant document-tree access, worded for
 * either the SD card or USB storage. onCreate reads the arguments and reduces the location to one
 * of three values. onCreateDialog then picks the title, an optional error message and the step
 * texts from that location. OK asks the host MainActivity to request the tree for the location.
 * Cancel reports the cancellation only for the SD card.
 */
package com.zaldenex.filemanager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.user.StorageAccess;
import com.fenvoLio.fileManagerPro.R;

/**
 * Guides the user through granting document-tree access for the SD card or a USB volume. It reads
 * the int "ERROR_CAUSE" and the serializable "LOCATION" from getArguments().
 */
public class GuideDocumentTreeDialog extends DialogFragment {

    /**
     * 0 when there are no arguments or the key is absent. Any non-zero value shows the error row
     * in onCreateDialog.
     */
    int errorCause;

    /**
     * After onCreate this is always SDCARD, USBVOLUME or USBMOUNT.
     */
    FileLocation2 location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A local that shadows the field. It holds the raw argument, which is null when the key is
        // missing.
        FileLocation2 location;
        if (getArguments() != null) {
            errorCause = getArguments().getInt("ERROR_CAUSE", 0);
            location = (FileLocation2) getArguments().getSerializable("LOCATION");
        } else {
            errorCause = 0;
            location = FileLocation2.SDCARD;
        }
        // Any value other than the two USB locations, including null, becomes SDCARD.
        if (location == FileLocation2.USBVOLUME) {
            this.location = FileLocation2.USBVOLUME;
        } else if (location == FileLocation2.USBMOUNT) {
            this.location = FileLocation2.USBMOUNT;
        } else {
            this.location = FileLocation2.SDCARD;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TextView errorView;
        boolean isUSB;
        // Both USB locations use the same USB wording throughout.
        if (location == FileLocation2.USBVOLUME
                || location == FileLocation2.USBMOUNT) {
            isUSB = true;
        } else {
            isUSB = false;
        }

        if (isUSB) {
            builder.setTitle(R.string.location_usbstorage);
        } else {
            builder.setTitle(R.string.location_sdcard);
        }

        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_guide_document_tree, null, false);
        // Values 1 to 3 each pick a message. Any other non-zero value shows the row with only the
        // text it has in the layout.
        if (errorCause != 0) {
            errorView = (TextView) view.findViewById(R.id.document_tree_error_msg);
            errorView.setVisibility(View.VISIBLE);
            if (isUSB) {
                if (errorCause == 1) {
                    errorView.setText(R.string.document_tree_failed_not_root_usb);
                } else if (errorCause == 2) {
                    errorView.setText(R.string.document_tree_failed_not_usb);
                } else if (errorCause == 3) {
                    errorView.setText(R.string.document_tree_for_operation_usb);
                }
            } else {
                if (errorCause == 1) {
                    errorView.setText(R.string.document_tree_failed_not_root_sdcard);
                } else if (errorCause == 2) {
                    errorView.setText(R.string.document_tree_failed_not_sdcard);
                } else if (errorCause == 3) {
                    errorView.setText(R.string.document_tree_for_operation_sdcard);
                }
            }
        }

        TextView hintDesc = (TextView) view.findViewById(R.id.hint_desc);
        if (isUSB) {
            hintDesc.setText(R.string.hint_document_tree_usb);
        } else {
            hintDesc.setText(R.string.hint_document_tree_sdcard);
        }

        // Steps 1 and 3 are the same for every location; only step 2 differs.
        TextView hint1 = (TextView) view.findViewById(R.id.hint_steps_1);
        hint1.setText(R.string.hint_document_tree_steps_1);

        TextView hint2 = (TextView) view.findViewById(R.id.hint_steps_2);
        if (isUSB) {
            hint2.setText(R.string.hint_document_tree_steps_2_usb);
        } else {
            hint2.setText(R.string.hint_document_tree_steps_2_sdcard);
        }

        TextView hint3 = (TextView) view.findViewById(R.id.hint_steps_3);
        hint3.setText(R.string.hint_document_tree_steps_3);

        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, new DialogClickListener() {

            @Override
            public void onDialogClick(DialogInterface dialog, int which) {
                // Only the SD card path reports the cancel. For USB locations the button just
                // closes the dialog.
                if (location == FileLocation2.SDCARD) {
                        StorageAccess.onDocumentTreeCanceled(getContext());
                }
            }

        });
        builder.setPositiveButton(android.R.string.ok, new DialogClickListener() {

            @Override
            public void onDialogClick(DialogInterface dialog, int which) {
                // The host activity must be a MainActivity, since it is cast to one to request the
                // tree for the stored location.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).requestDocumentTree(location);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // Back presses and outside taps are disabled, so only one of the two buttons closes the
        // dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
