package com.zaldenex.filemanager.widget;

import android.widget.TextView;

/**
 * The line above a file list that shows where it is: the location's title, then the folders
 * below its root ("Main storage / Music / Live").
 */
public class PathBar {

    private final TextView view;
    private String rootTitle = "";
    private String relativePath = "";

    public PathBar(TextView view) {
        this.view = view;
    }

    public void setRootTitle(String title) {
        rootTitle = title == null ? "" : title;
        update();
    }

    /**
     * The path below the root, such as "/Music/Live"; empty at the root.
     */
    public void setPath(String pathBelowRoot) {
        relativePath = pathBelowRoot;
        update();
    }

    private void update() {
        StringBuilder text = new StringBuilder(rootTitle);
        for (String part : relativePath.split("/")) {
            if (!part.isEmpty()) {
                text.append(" / ").append(part);
            }
        }
        view.setText(text);
    }
}
