package com.zaldenex.filemanager.command;

import android.os.Handler;
import android.os.Looper;

import com.zaldenex.filemanager.operation.FileOperation;

import java.util.ArrayList;

/**
 * One command for the CommandHost: a FileOperation and the listener told how it ended. The host
 * calls prepare() and hands getOperation() to the CommandService, which runs it. The listener is
 * called on the main thread: onCancel() when the operation was cancelled, else onFinish().
 */
public class CommandTask {

    public enum State {
        EMPTY,
        FILLED,
        PREPARED,
        RUNNING,
        FINISHED
    }

    public enum Result {
        SUCCESS,
        FAILURE
    }

    public interface Listener {
        void onCancel();

        /**
         * operation is the operation's name ("copy", "delete"...), src the path of its first item,
         * errors the names of the files that failed (empty on success).
         */
        void onFinish(Result result, String operation, String src, ArrayList<String> errors);
    }

    private final FileOperation operation;
    private final Listener listener;
    private volatile State state;

    public CommandTask(FileOperation operation, Listener listener) {
        this.operation = operation;
        this.listener = listener;
        this.state = operation == null ? State.EMPTY : State.FILLED;
    }

    public State getState() {
        return state;
    }

    public FileOperation getOperation() {
        return operation;
    }

    /**
     * Marks the command pending and watches its operation, so the listener hears of its end.
     */
    public void prepare() {
        if (operation == null || state != State.FILLED) {
            return;
        }
        state = State.PREPARED;
        CommandState.getInstance().begin();
        operation.addObserver(new FileOperation.Observer() {
            @Override
            public void onReady(FileOperation op) {
                state = State.RUNNING;
            }

            @Override
            public void onProgress(FileOperation op) {
            }

            @Override
            public void onFinished(FileOperation op) {
                state = State.FINISHED;
                CommandState.getInstance().end();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyListener();
                    }
                });
            }
        });
    }

    private void notifyListener() {
        if (listener == null) {
            return;
        }
        if (operation.isCancelled()) {
            listener.onCancel();
            return;
        }
        Result result = operation.getErrors().isEmpty() ? Result.SUCCESS : Result.FAILURE;
        listener.onFinish(result, operation.getName(), operation.getSourcePath(),
                operation.getErrors());
    }
}
