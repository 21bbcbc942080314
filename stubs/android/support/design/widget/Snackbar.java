/*
 * Shows the bar by adding it at the bottom of the found FrameLayout and removes it on dismiss or
 * action click; make ignores the duration, so unlike the library's Snackbar the bar never hides by
 * itself.
 */
package android.support.design.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the (obfuscated) Android design support library Snackbar: a bar with a message and
 * an optional action button, added at the bottom of the screen's content FrameLayout. c() = dismiss.
 */
public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final Button actionButton;

    /** The bar stays until dismissed: the app shows it only with LENGTH_INDEFINITE. */
    private Snackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        Context context = parent.getContext();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        TextView message = new TextView(context);
        message.setText(text);
        view.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actionButton = new Button(context);
        actionButton.setVisibility(View.GONE);
        view.addView(actionButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static Snackbar make(View view, int resId, int duration) {
        return new Snackbar(findParent(view), view.getResources().getText(resId));
    }

    /** The content FrameLayout above the view, else the last FrameLayout on the way up. */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            // Unlike the library's Snackbar, this stub never picks a CoordinatorLayout on the way
            // up.
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return (ViewGroup) current;
                }
                fallback = (ViewGroup) current;
            }
            ViewParent p = current.getParent();
            current = p instanceof View ? (View) p : null;
        }
        if (fallback == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return fallback;
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        actionButton.setText(resId);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                c();
            }
        });
        return this;
    }

    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /** dismiss */
    public void c() {
        if (view.getParent() == parent) {
            parent.removeView(view);
        }
    }
}
