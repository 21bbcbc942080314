/*
 * Shows a non-cancelable progress dialog for one FileOperation. It starts with a preparing message
 * and then shows live from/to, size, percent and count readouts. The caller hands over the task
 * with startTask before the fragment builds its view. It then calls onTaskReady once the task can
 * report progress, feeds updateProgress as work goes on, and ends with onTaskCompleted. Widget
 * writes are posted to the activity's UI thread and dropped once the fragment is no longer added.
 * A dismissal that arrives while the fragment is not resumed is stored in pendingDismiss and
 * carried out by the next onResume.
 */
package com.zaldenex.filemanager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenex.filemanager.operation.FileOperation;
import com.zaldenex.filemanager.operation.TaskProgress;
import com.fenvoLio.fileManagerPro.R;

public class FileProgressDialog extends DialogFragment {

    private TextView prepareText;
    private TextView fromText;
    private TextView toText;
    private TextView percentText;
    private TextView sizeText;
    private TextView countText;
    private ProgressBar totalProgress;

    private LinearLayout filePathContainer;

    /**
     * Copied from task.getType() in startTask. It decides which rows are shown and how the from/to
     * texts are filled.
     */
    private int operationMode;

    private FileOperation task;
    /**
     * False after startTask and true after onTaskReady. onCreateView reads it to choose the
     * progress layout over the preparing one when the ready call came before the view existed.
     */
    private boolean taskPending;
    /**
     * Wall-clock time in milliseconds of the last update that was actually posted. It throttles
     * non-forced calls to updateProgress.
     */
    private long lastUpdateTime;

    /**
     * Set when the dialog should close but is not resumed. It is cleared and acted on by onResume.
     */
    private boolean pendingDismiss;

    public static FileProgressDialog newInstance() {
        return new FileProgressDialog();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Cleared on every build. It is set again when no task is attached or the task completes
        // while isResumed() is false.
        pendingDismiss = false;

        // With cancelable false and outside touches off, back presses and outside taps do not
        // close the dialog. Only the Hide and Cancel buttons do.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_file_progress, null, false);
        filePathContainer = (LinearLayout) view
                .findViewById(R.id.file_progress_ll_file_path);
        prepareText = (TextView)view
                .findViewById(R.id.file_progress_tv_prepare);
        fromText = (TextView) view
                .findViewById(R.id.file_progress_tv_from);
        toText = (TextView) view
                .findViewById(R.id.file_progress_tv_to);
        percentText = (TextView) view
                .findViewById(R.id.file_progress_tv_progress_percent);
        sizeText = (TextView) view
                .findViewById(R.id.file_progress_tv_progress_size);
        countText = (TextView) view
                .findViewById(R.id.file_progress_tv_progress_count);
        totalProgress = (ProgressBar) view
                .findViewById(R.id.file_progress_pb_total_progress);

        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_button_hide, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Acts on the task set by startTask and passes this dialog along to the task
                // manager.
                task.getTaskManager().moveToBackground(task, FileProgressDialog.this);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the task to cancel. Clicking the button also closes the AlertDialog.
                task.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        // With no task there is nothing to show, so a null view is returned and onResume() dismisses on
        // its next call.
        if (task == null) {
            pendingDismiss = true;
            return view;
        }

        // getDialog() and the view fields were filled in onCreateDialog, which DialogFragment runs
        // before onCreateView.
        getDialog().setTitle(task.getTitle());

        if (!taskPending) {
            showPreparingState();
        } else {
            showProgressState();
        }

        view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    private void showPreparingState() {
        filePathContainer.setVisibility(View.GONE);
        prepareText.setVisibility(View.VISIBLE);
        // Modes 0 and 1 share the paste-preparation text. Every other mode gets the generic
        // preparing text.
        switch (operationMode) {
            case 0:
            case 1:
                prepareText.setText(R.string.prepare_paste_information);
                break;
            default:
                prepareText.setText(R.string.preparing);
                break;
        }
    }

    private void showProgressState() {
        filePathContainer.setVisibility(View.VISIBLE);
        prepareText.setVisibility(View.GONE);

        // Only the listed modes hide the destination row. For these same modes, updateProgress
        // fills only fromText.
        switch (operationMode) {
            case 3:
            case 4:
            case 7:
            case 9:
            case 10:
            case 11:
                toText.setVisibility(View.GONE);
                break;
        }

        // The bar's max is the task's total count, so setting the processed count shows the
        // fraction done. A forced update follows so the first numbers appear at once.
        totalProgress.setMax(task.getProgress().getTotalCount());
        updateProgress(task, true);
    }

    /**
     * Lets the owner request a dismissal that onResume will carry out.
     */
    public void setPendingDismiss(boolean dismiss) {
        pendingDismiss = dismiss;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (pendingDismiss) {
            // If activity is resumed with pending dismiss, dismiss dialog
            pendingDismiss = false;
            dismiss();
            return;
        }
    }

    /**
     * Posts at most one update per 100 ms unless force is true. Example: with the last update at
     * 1000 ms, a call at 1050 gives 50, which is not above 100, so it is skipped; a call at 1101
     * gives 101 and is posted. The timestamp is not advanced when getActivity() is null, so the
     * next call tries again.
     */
    public void updateProgress(FileOperation task, boolean force) {
        // Captured once here. The runnable reads its values when it runs, not when it is posted.
        final TaskProgress progress = task.getProgress();
        long now = System.currentTimeMillis();
        if (force || now - lastUpdateTime > 100) {
            if (getActivity() == null) {
                return;
            }
            lastUpdateTime = now;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isAdded() is checked when the runnable runs, not when it is posted. A false result
                    // drops the write.
                    if (!isAdded()) {
                        return;
                    }
                    sizeText.setText(progress.getSizeText(getContext()));
                    percentText.setText(progress.getPercentText());
                    countText.setText(getString(R.string.progress_count, progress.getCountText()));
                    totalProgress.setProgress(progress.getProcessedCount());

                    // Modes 0 and 1 show names, mode 2 shows full paths, and the single-row modes
                    // show only the current file name. Any other mode leaves the path texts
                    // unchanged.
                    switch (operationMode) {
                        case 0:
                        case 1:
                            fromText.setText(getString(R.string.from, progress.getFromName()));
                            toText.setText(getString(R.string.to, progress.getToName()));
                            break;
                        case 2:
                            fromText.setText(getString(R.string.from, progress.getFromPath()));
                            toText.setText(getString(R.string.to, progress.getToPath()));
                            break;
                        case 3:
                        case 4:
                        case 7:
                        case 9:
                        case 10:
                        case 11:
                            fromText.setText(progress.getCurrentFileName());
                            break;
                    }
                }
            });
        }
    }

    /**
     * Must run before the view is created. onCreateView dismisses when task is null, and both
     * buttons act on this task.
     */
    public void startTask(FileOperation task) {
        this.taskPending = false;
        this.task = task;
        this.operationMode = this.task.getType();
    }

    public void onTaskReady(FileOperation task) {
        taskPending = true;
        // When isAdded() is false, the ready state is applied later from taskPending as the view is
        // created.
        if (isAdded()) {
            showProgressState();
        }
    }

    public void onTaskCompleted(FileOperation task) {
        // The forced update is posted first, so its final counts are applied before the completion
        // runnable below.
        updateProgress(task, true);
        if (isResumed()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    // Fills the bar to its max and shows that max as the count. For example, with
                    // a max of 20 the dialog reads 20 even if the last update reported 19.
                    int max = totalProgress.getMax();
                    countText.setText(getString(R.string.progress_count, String.valueOf(max)));
                    totalProgress.setProgress(max);
                    dismiss();

                }
            });
        } else {
            // The dismissal is left to onResume().
            pendingDismiss = true;
        }
    }

}
