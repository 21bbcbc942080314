/*
 * Base fragment for file screens that share the activity's bottom paste bar and run file commands
 * through CommandService. Each time the view is created or the fragment is unhidden, the bar taken
 * from MainActivity gets its cancel and paste buttons pointed at this fragment and its state
 * refreshed. Paste state lives in the Clipboard singleton. updatePasteBar shows the bar whenever
 * the clipboard has items and enables paste only where canPasteHere is true, and onPasteClicked
 * passes real pastes to the subclass's doPaste. The class also keeps the current action mode and
 * whether a new mode's items start enabled.
 */
package com.zaldenex.filemanager.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.Tracker;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.command.Clipboard;
import com.zaldenex.filemanager.command.CommandTask;
import com.zaldenex.filemanager.operation.FileOperation;
import com.zaldenex.filemanager.listener.SimpleClickListener;
import com.zaldenex.filemanager.service.CommandService;
import com.zaldenex.filemanager.util.DisplayUtils;
import com.zaldenex.filemanager.widget.BottomMenu;
import com.fenvoLio.fileManagerPro.R;
import com.socialnmobile.commons.reporter.Reporter;

public abstract class PasteFragment extends Fragment implements CommandHost {
    /**
     * Times in milliseconds of the last cancel and the last paste click, read by onPasteClicked's
     * one-second check. Both start at 0.
     */
    private long cancelTime;
    private long pasteTime;
    /**
     * Set by startActionMode and cleared by clearActionMode. finishActionMode and
     * invalidateActionMode do nothing while it is null.
     */
    private ActionMode actionMode;
    /**
     * Applied to every item when startActionMode fills the menu. clearActionMode resets it to
     * true.
     */
    private boolean menuEnabled = true;

    abstract public String getTitle();

    abstract public FileLocation2 getLocationType();

    abstract public int getLocationKey();

    public boolean hasSelection() { return false; }

    public boolean canPasteHere() { return false; }

    abstract public void doPaste();

    public void updateMenu() { }

    public void reloadList(String location) { }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPasteButtons();
        updatePasteBar();
        // A screen view named after the location type is tracked each time a view is created.
        Tracker.getInstance().screenView(getLocationType().getName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            bindPasteButtons();
            updatePasteBar();
        }
    }

    public void onFilesChanged() { }

    public boolean hasActivity() {
        // False when getActivity() is null; otherwise getActivity() is cast to MainActivity.
        return getActivity() == null ? false : ((MainActivity) getActivity()).isActive();
    }

    @Override
    public void showDialog(android.app.DialogFragment dialog, String tag, boolean showFromSelfFragment) {
        if (hasActivity()) {
            DisplayUtils.showDialog(getFragmentManager(), dialog, tag, showFromSelfFragment);
        }
    }

    protected void finishWithReason(boolean error, String tag) {
        MainActivity activity = (MainActivity) getActivity();
        // When getActivity() is null nothing is finished. The event only records isDetached(),
        // isAdded() and isRemoving().
        if (getActivity() != null) {
            activity.finishSelf(error, tag);
        } else {
            Reporter.getInstance().newEvent("FINISH SELF NULL ACTIVITY")
                    .detail("Detached:" + isDetached() + ",Added:" + isAdded() + ",Removing:" + isRemoving()).send();
        }
    }

    public void startActionMode(ActionMode actionMode, Menu menu, int bar_action_menu) {
        this.actionMode = actionMode;
        // The given menu is emptied and refilled from bar_action_menu, then every item takes the
        // current menuEnabled value.
        menu.clear();
        getActivity().getMenuInflater().inflate(bar_action_menu, menu);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(menuEnabled);
        }
    }

    /**
     * Enables or disables the items of the action mode about to start; a new mode starts enabled.
     */
    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    /**
     * Shows or hides the screen's list.
     */
    public void setListShown(boolean shown) {
        // Needs a created view that contains an R.id.list child, since getView() is used without a
        // check.
        getView().findViewById(R.id.list).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public boolean hasActionMode() {
        return actionMode != null;
    }

    public void finishActionMode() {
        // Finishing the mode leaves the field set; only clearActionMode resets it.
        if (actionMode != null)
            actionMode.finish();
    }

    public void invalidateActionMode() {
        if (actionMode != null)
            actionMode.invalidate();
    }

    public void clearActionMode() {
        actionMode = null;
        menuEnabled = true;
    }


    @Override
    public void runCommand(final CommandTask command, final boolean background) {
        final Activity activity = getActivity();
        // With no activity the command is dropped before prepare() runs.
        if (activity == null)
            return;
        // A command not in the FILLED state is only reported; it still goes on to run.
        if (command.getState() != CommandTask.State.FILLED) {
            Reporter.getInstance().newEvent("INFO NOT FILLED!!!").important()
                    .detail(command.getClass().getName() + " : " + command.getState().name())
                    .send();
        }
        // The operation is taken before prepare() and handed to the service once the binding
        // connects.
        final FileOperation operation = command.getOperation();
        command.prepare();

        Intent intent = new Intent(activity, CommandService.class);
        // Started as well as bound, so under Android's service rules it can keep running after the
        // unbind below.
        activity.startService(intent);
        activity.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((CommandService.CommandBinder) service).getService().execute(PasteFragment.this.getActivity(), PasteFragment.this,
                        operation, background);
                // The connection is used once: the binding is released right after execute is
                // called.
                activity.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, Context.BIND_AUTO_CREATE);
    }



    // Bottom Menus for Paste
    public void bindPasteButtons() {
        if (getActivity() == null)
            return;
        BottomMenu bar = ((MainActivity) getActivity()).getBottomMenu();
        bar.setOnItemClickListener(R.id.bottom_menu_cancel_paste, new SimpleClickListener() {
            @Override
            public void onClicked(View v) {
                cancelPaste(true);
            }
        });
        bar.setOnItemClickListener(R.id.bottom_menu_paste, new SimpleClickListener() {
            @Override
            public void onClicked(View v) {
                onPasteClicked();
            }
        });
    }

    public void updatePasteBar() {
        if (getActivity() == null)
            return;
        BottomMenu bar = ((MainActivity) getActivity()).getBottomMenu();
        // Three cases. Clipboard items and a location that accepts paste show the bar with paste
        // enabled. Items without paste here show the bar with paste disabled. An empty clipboard
        // hides the bar.
        if (canPasteHere() && Clipboard.getInstance().hasItems()) {
            bar.setVisibility(View.VISIBLE);
            bar.refresh();
            bar.setItemEnabled(R.id.bottom_menu_paste, true);
        } else if (Clipboard.getInstance().hasItems()) {
            bar.setVisibility(View.VISIBLE);
            bar.refresh();
            bar.setItemEnabled(R.id.bottom_menu_paste, false);
        } else {
            bar.setVisibility(View.GONE);
        }
    }

    public void cancelPaste(boolean byUser) {
        // The clipboard is emptied and the time stamped even with no activity; only the menu,
        // toast, bar update and tracking need one.
        Clipboard.getInstance().clear();
        cancelTime = System.currentTimeMillis();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            Toast.makeText(getActivity(), R.string.paste_cancelled,
                    Toast.LENGTH_LONG).show();
            updatePasteBar();
            // byUser picks the tracking label: "manual" from the cancel button, "byapp" otherwise.
            String cancel = byUser ? "manual" : "byapp";
            Tracker.getInstance().event("menu_bottom", "cancel_paste").param("loc", getLocationType().getName()).param("info", cancel)
                    .send();
        }
    }

    public void onPasteClicked() {
        if (!Clipboard.getInstance().hasItems()) {
            // A click on an empty clipboard is reported only when both the last cancel and the
            // last paste were over 1000 ms ago. Example: a cancel at 5000 and a click at 5400
            // gives 400, so nothing is sent, while with both times still 0 any click is reported.
            if (System.currentTimeMillis() - cancelTime > 1000 && System.currentTimeMillis() - pasteTime > 1000) {
                Reporter.getInstance().newEvent("PASTE").detail(System.currentTimeMillis() - cancelTime + "," + (System.currentTimeMillis() - pasteTime)).send();
            }
            updatePasteBar();
        } else {
            // The paste time is stamped before doPaste runs.
            pasteTime = System.currentTimeMillis();
            doPaste();
            Tracker.getInstance().event("menu_bottom", "paste").param("loc", getLocationType().getName()).send();
        }
    }
}
