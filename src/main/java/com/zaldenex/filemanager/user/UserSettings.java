package com.zaldenex.filemanager.user;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * User settings read from the default SharedPreferences.
 */
public class UserSettings {
    private static final String KEY_STORAGE_THRESHOLD = "storage_full_threshold";
    private static final int DEFAULT_STORAGE_THRESHOLD = 90;
    private static final String KEY_VIEW_TYPE = "view_type";

    private UserSettings() {
    }

    /**
     * Whether the file lists show their items in a grid ("grid") rather than a list ("list").
     */
    public static boolean isGridView(Context context) {
        return "grid".equals(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_VIEW_TYPE, "list"));
    }

    public static void setGridView(Context context, boolean grid) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_VIEW_TYPE, grid ? "grid" : "list").apply();
    }

    /**
     * The "storage full" warning threshold in percent (default 90). A ListPreference stores it
     * as a string.
     */
    public static int getStorageThreshold(Context context) {
        Object value = PreferenceManager.getDefaultSharedPreferences(context).getAll().get(KEY_STORAGE_THRESHOLD);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return DEFAULT_STORAGE_THRESHOLD;
            }
        }
        return DEFAULT_STORAGE_THRESHOLD;
    }
}
