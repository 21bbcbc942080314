package com.zaldenex.filemanager.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside this process: receivers are kept in a list by action, and sendBroadcast
 * delivers the intent to those of its action on the main thread, with the application context
 * that MainActivity hands to init(Context).
 */
public class LocalBroadcastHelper {
    private static final LocalBroadcastHelper INSTANCE = new LocalBroadcastHelper();

    private final List<Entry> entries = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;

    private static class Entry {
        final String action;
        final BroadcastReceiver receiver;

        Entry(String action, BroadcastReceiver receiver) {
            this.action = action;
            this.receiver = receiver;
        }
    }

    public static LocalBroadcastHelper getInstance() {
        return INSTANCE;
    }

    private LocalBroadcastHelper() {
    }

    /** Called once by MainActivity with any context; the application context is kept. */
    public static void init(Context context) {
        INSTANCE.appContext = context.getApplicationContext();
    }

    public synchronized void registerReceiver(String action, BroadcastReceiver receiver) {
        entries.add(new Entry(action, receiver));
    }

    /** Removes the receiver from every action it was registered for. */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).receiver == receiver) {
                entries.remove(i);
            }
        }
    }

    /**
     * Posts the intent to the receivers registered for its action at the time of the call. A
     * receiver unregistered before the delivery runs does not get it.
     */
    public synchronized void sendBroadcast(final Intent intent) {
        for (final Entry entry : entries) {
            if (entry.action.equals(intent.getAction())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isRegistered(entry)) {
                            entry.receiver.onReceive(appContext, intent);
                        }
                    }
                });
            }
        }
    }

    private synchronized boolean isRegistered(Entry entry) {
        return entries.contains(entry);
    }
}
