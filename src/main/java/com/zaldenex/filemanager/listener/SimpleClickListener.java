/*
 * Forwards each click to onClicked, so subclasses implement just that one method.
 */
package com.zaldenex.filemanager.listener;

import android.view.View;

/**
 * A View.OnClickListener with one callback, onClicked.
 */
public abstract class SimpleClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
