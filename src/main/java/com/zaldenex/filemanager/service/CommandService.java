package com.zaldenex.filemanager.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zaldenex.filemanager.dialog.FileProgressDialog;
import com.zaldenex.filemanager.fragment.CommandHost;
import com.zaldenex.filemanager.operation.FileOperation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file operations off the UI thread, one after another, on its own worker thread. It is
 * started (so it outlives the screen that asked) and bound (to hand over the operation); it stops
 * itself when no operation is left. Unless asked to run in the background, an operation shows its
 * progress in a FileProgressDialog through the host.
 */
public class CommandService extends Service {
    public static final String PROGRESS_DIALOG_TAG = "file_progress";

    public class CommandBinder extends Binder {
        public CommandService getService() {
            return CommandService.this;
        }
    }

    private final IBinder binder = new CommandBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService worker;
    /** Operations handed over and not finished; read and written on the main thread. */
    private int pending;
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Lets a queued or running operation finish; nothing new is accepted.
        worker.shutdown();
        super.onDestroy();
    }

    /**
     * Queues the operation on the worker thread. Call on the main thread. When background is
     * false and there is an activity and a host, a FileProgressDialog follows the operation.
     */
    public void execute(Activity activity, CommandHost host, final FileOperation operation, boolean background) {
        final FileProgressDialog dialog;
        if (!background && activity != null && host != null) {
            dialog = FileProgressDialog.newInstance();
            dialog.startTask(operation);
            host.showDialog(dialog, PROGRESS_DIALOG_TAG, false);
        } else {
            dialog = null;
        }
        operation.addObserver(new FileOperation.Observer() {
            @Override
            public void onReady(final FileOperation op) {
                if (dialog != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.onTaskReady(op);
                        }
                    });
                }
            }

            @Override
            public void onProgress(FileOperation op) {
                if (dialog != null) {
                    // Throttled, and posted to the UI thread, by the dialog itself.
                    dialog.updateProgress(op, false);
                }
            }

            @Override
            public void onFinished(final FileOperation op) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.onTaskCompleted(op);
                        }
                        operationDone();
                    }
                });
            }
        });
        pending++;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                operation.run();
            }
        });
    }

    private void operationDone() {
        pending--;
        if (pending == 0) {
            // Only stops when no start came after the last one seen.
            stopSelf(lastStartId);
        }
    }
}
