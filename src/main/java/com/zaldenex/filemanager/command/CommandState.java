package com.zaldenex.filemanager.command;

/**
 * Counts the commands that were handed to the service and have not finished yet.
 */
public class CommandState {

    private static CommandState instance;

    private int pending;

    public static synchronized CommandState getInstance() {
        if (instance == null) {
            instance = new CommandState();
        }
        return instance;
    }

    public synchronized boolean isPending() {
        return pending > 0;
    }

    synchronized void begin() {
        pending++;
    }

    synchronized void end() {
        if (pending > 0) {
            pending--;
        }
    }
}
