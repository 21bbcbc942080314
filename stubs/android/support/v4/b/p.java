package android.support.v4.b;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the (obfuscated) Android support library DialogFragment, written over
 * android.support.v4.app.Fragment (android.app.Fragment) the way the framework DialogFragment works:
 * the dialog made by c(Bundle) gets the fragment's view, is shown in onStart and is dismissed with
 * the fragment.
 */
public class p extends Fragment implements DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean cancelable = true;
    private boolean viewDestroyed;
    private boolean dismissed;

    /** show: adds this fragment under the tag. */
    public void a(android.app.FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    /** dismiss */
    public void a() {
        dismissInternal(false);
    }

    /** dismissAllowingStateLoss */
    public void b() {
        dismissInternal(true);
    }

    private void dismissInternal(boolean allowStateLoss) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        viewDestroyed = true;
        if (getFragmentManager() == null) {
            return;
        }
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction().remove(this);
        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    /** getDialog */
    public Dialog c() {
        return dialog;
    }

    /** setCancelable */
    public void b(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /** onCreateDialog */
    public Dialog c(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    /** onStart, called after the dialog is shown. */
    public void f() {
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        dialog = c(savedInstanceState);
        if (dialog == null) {
            return super.onGetLayoutInflater(savedInstanceState);
        }
        return (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (dialog == null) {
            return;
        }
        View view = getView();
        if (view != null) {
            dialog.setContentView(view);
        }
        Activity activity = getActivity();
        if (activity != null) {
            dialog.setOwnerActivity(activity);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            viewDestroyed = false;
            dialog.show();
        }
        f();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            // Set first, so the dismiss listener does not remove the fragment again.
            viewDestroyed = true;
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // A dismiss from the dialog itself (a button, back) removes the fragment too.
        if (!viewDestroyed) {
            dismissInternal(true);
        }
    }
}
