package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the (obfuscated) Android support library AlertDialog (also written
 * android.support.v7.app.AlertDialog), over android.app.AlertDialog. e_2.a_2 is its Builder.
 */
public class e_2 extends AlertDialog {
    private ListView listView;

    protected e_2(Context context) {
        super(context);
    }

    /** getButton */
    public Button a(int whichButton) {
        return getButton(whichButton);
    }

    /** setIcon(int) */
    public void b(int resId) {
        setIcon(resId);
    }

    /** setIcon(Drawable) */
    public void a(Drawable icon) {
        setIcon(icon);
    }

    /** The item list of a dialog built with an adapter, else the framework one. */
    @Override
    public ListView getListView() {
        return listView != null ? listView : super.getListView();
    }

    /** Builder. */
    public static class a_2 {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private boolean cancelable = true;
        private ListAdapter adapter;
        private DialogInterface.OnClickListener adapterListener;
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];

        public a_2(Context context) {
            this.context = context;
        }

        /** getContext */
        public Context a() {
            return context;
        }

        /** setTitle(int) */
        public a_2 a(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        /** setTitle(CharSequence) */
        public a_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** setMessage(int) */
        public a_2 b(int messageId) {
            message = context.getText(messageId);
            return this;
        }

        /** setView */
        public a_2 b(View view) {
            this.view = view;
            return this;
        }

        /** setPositiveButton */
        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            return button(0, textId, listener);
        }

        /** setNegativeButton */
        public a_2 b(int textId, DialogInterface.OnClickListener listener) {
            return button(1, textId, listener);
        }

        /** setNeutralButton */
        public a_2 c(int textId, DialogInterface.OnClickListener listener) {
            return button(2, textId, listener);
        }

        private a_2 button(int index, int textId, DialogInterface.OnClickListener listener) {
            buttonTexts[index] = context.getText(textId);
            buttonListeners[index] = listener;
            return this;
        }

        /** setAdapter: a tap on an item calls the listener with its position and dismisses. */
        public a_2 a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            this.adapter = adapter;
            this.adapterListener = listener;
            return this;
        }

        /** setCancelable */
        public a_2 a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** create */
        public e_2 b() {
            final e_2 dialog = new e_2(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (adapter != null) {
                ListView list = new ListView(context);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (adapterListener != null) {
                            adapterListener.onClick(dialog, position);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.listView = list;
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) {
                    dialog.setButton(which[i], buttonTexts[i], buttonListeners[i]);
                }
            }
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            return dialog;
        }
    }
}
