package com.zaldenex.filemanager.fragment;

import com.zaldenex.filemanager.command.CommandTask;
import com.socialnmobile.commons.reporter.Reporter;

/**
 * What MainActivity and the commands ask of the screen in front: dialogs, commands, back, refresh
 * and the screen's flags. The defaults suit a screen that lists no files.
 */
public interface CommandHost {

    void showDialog(android.app.DialogFragment dialog, String tag, boolean showFromSelfFragment);

    void runCommand(CommandTask command, boolean background);

    /**
     * Back was pressed; true when the screen used it (e.g. to go up a folder).
     */
    default boolean onBackPressed() {
        return false;
    }

    default void onRefresh() {
    }

    default void onPathChanged(String path) {
    }

    /**
     * The screen is being replaced by another one.
     */
    default void onHide() {
    }

    default boolean isEditable() {
        return false;
    }

    default boolean isSearchEnabled() {
        return false;
    }

    default void logEvent(boolean important, String event) {
        Reporter.Event report = Reporter.getInstance().newEvent(event);
        if (important) {
            report.important();
        }
        report.send();
    }
}
