package com.socialnmobile.commons.reporter;

import android.util.Log;

/**
 * Stand-in for the crash/event reporter: events are written to the local log (android.util.Log),
 * nothing is sent anywhere.
 */
public class Reporter {
    private static final String TAG = "Reporter";
    private static final Reporter INSTANCE = new Reporter();

    public static Reporter getInstance() {
        return INSTANCE;
    }

    public Event newEvent(String name) {
        return new Event(name);
    }

    public static class Event {
        private final String name;
        private String detail;
        private boolean important;

        Event(String name) {
            this.name = name;
        }

        public Event detail(String detail) {
            this.detail = detail;
            return this;
        }

        public Event important() {
            important = true;
            return this;
        }

        public void send() {
            String text = name + (detail != null ? " : " + detail : "");
            if (important) {
                Log.w(TAG, text);
            } else {
                Log.i(TAG, text);
            }
        }
    }
}
