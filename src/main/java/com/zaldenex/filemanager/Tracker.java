package com.zaldenex.filemanager;

import android.util.Log;

/**
 * Analytics stand-in: it replaces the app's analytics service. Screen views and events are only
 * written to the Android log (tag "Tracker"); nothing is kept or sent anywhere.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    private Tracker() {
    }

    public void screenView(String screen) {
        Log.d(TAG, "screen " + screen);
    }

    public Event event(String category, String action) {
        return new Event(category, action);
    }

    /**
     * One event under construction: parameters are collected and send() logs them.
     */
    public static class Event {
        private final StringBuilder text;

        Event(String category, String action) {
            text = new StringBuilder("event ").append(category).append('/').append(action);
        }

        public Event param(String name, String value) {
            text.append(' ').append(name).append('=').append(value);
            return this;
        }

        public void send() {
            Log.d(TAG, text.toString());
        }
    }
}
