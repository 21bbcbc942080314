/*
 * Collects a promo code in a dialog, reformats it while the user types into groups of four
 * upper-case letters or digits joined by hyphens, and passes a valid code on to the hosting
 * context. onAttach keeps the context as the listener when it implements PromoCodeListener.
 * onCreateDialog inflates the input field and, once the dialog is shown, replaces the OK button's
 * click handling so that an invalid code keeps the dialog open. submitPromoCode either notifies
 * the listener and dismisses the dialog, or puts an error on the input layout.
 */
package com.zaldenex.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zaldenex.filemanager.listener.SimpleClickListener;
import com.fenvoLio.fileManagerPro.R;

public class PromoCodeDialogFragment extends BaseDialog {

    TextInputEditText codeInput;
    TextInputLayout codeLayout;
    /**
     * Stays null when the attached context does not implement PromoCodeListener; a valid code then
     * only dismisses the dialog.
     */
    PromoCodeListener listener;

    public interface PromoCodeListener {
        void onPromoCodeEntered(String promoCode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PromoCodeListener) {
            listener = (PromoCodeListener) context;
        }
    }

    @Override
    public void initArguments() {
        super.initArguments();
    }

    @Override
    public Dialog onCreateDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity()).setTitle(R.string.payment_promo_code);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_promocode_input, null, false);
        codeInput = (TextInputEditText) content.findViewById(R.id.promo_text);
        codeLayout = (TextInputLayout) content.findViewById(R.id.promo_layout);
        codeInput.addTextChangedListener(new PromoCodeFormatter());
        builder.setCancelable(true);
        builder.setView(content);
        builder.setNegativeButton(android.R.string.cancel, null);
        // A null handler here; the real one is set on the button itself in onShow, because
        // AlertDialog.getButton only returns it once the dialog exists, and a button-level
        // listener skips the automatic dismiss.
        builder.setPositiveButton(android.R.string.ok, null);
        final android.app.AlertDialog dialog = builder.create();
        // Opens the soft keyboard as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new SimpleClickListener() {
                    @Override
                    public void onClicked(View v) {
                        submitPromoCode();
                    }
                });
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    void submitPromoCode() {
        String input = codeInput.getText().toString();

        if (isValidPromoCode(input)) {
            if (listener != null) {
                listener.onPromoCodeEntered(input);
            }
            dismiss();
        } else {
            codeLayout.setError(getString(R.string.invalid_promo_code));
        }
    }

    public boolean isAlphanumeric(String str) {
        // The + quantifier rejects the empty string, and only ASCII letters and digits match.
        return str.matches("[a-zA-Z0-9]+");
    }

    boolean isValidPromoCode(String input) {
        // 19 characters equals four groups of four plus three hyphens, e.g. "ABCD-EFGH-IJKL-MNOP";
        // once the hyphens are removed, what remains must be alphanumeric.
        if (input.length() == 19 && isAlphanumeric(input.replace("-", ""))) {
            return true;
        } else {
            return false;
        }
    }

    public class PromoCodeFormatter implements TextWatcher {

        /**
         * The last text this watcher wrote; comparing against it ends the second pass that
         * editable.replace triggers.
         */
        private String previousText = "";
        /**
         * True after a one-character insertion, false after a one-character deletion; other edits,
         * such as a paste, leave the previous value.
         */
        private boolean inserting = true;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
            if (before == 0 && count == 1) {
                inserting = true;
            } else if (before == 1 && count == 0) {
                inserting = false;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String afterText = editable.toString();
            if (!previousText.equals(afterText)) {
                String replaced = afterText.replace("-", "");
                // ハイフンの挿入とアルファニューメリックのみ
                StringBuilder builder = new StringBuilder();
                for (int i = 0 ; i < replaced.length(); i++) {
                    // A hyphen goes before every fourth character of the hyphen-free text, e.g.
                    // "abcde" becomes "ABCD-E". The index also counts characters that the check
                    // below then drops.
                    if (i > 0 && i % 4 == 0) {
                        builder.append("-");
                    }
                    if (isAlphanumeric(String.valueOf(replaced.charAt(i)))) {
                        builder.append(Character.toUpperCase(replaced.charAt(i)));
                    }
                }
                // While typing forward, a completed group gets a trailing hyphen, so "abcd"
                // becomes "ABCD-". After a deletion none is added, so backspacing over a hyphen is
                // not undone. The length check stops this once 16 characters are in.
                if (inserting) {
                    String formattedText = builder.toString();
                    if (formattedText.length() < 19 && !formattedText.endsWith("-")) {
                        int replacedNewLength = formattedText.replace("-", "").length();
                        if (replacedNewLength > 0 && (replacedNewLength) % 4 == 0) {
                            builder.append("-");
                        }
                    }
                }
                previousText = builder.toString();
                // The replace fires afterTextChanged again; that pass sees the same text as
                // previousText and does nothing.
                editable.replace(0, editable.length(), previousText);
            }
        }
    }
}
