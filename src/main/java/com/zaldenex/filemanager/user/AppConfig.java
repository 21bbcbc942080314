/*
 * A single shared instance answers whether payments are enabled by reading a bool resource through
 * the context that Preferences holds, so Preferences.init must have run first.
 */
package com.zaldenex.filemanager.user;

import com.fenvoLio.fileManagerPro.R;
import com.zaldenex.filemanager.settings.Preferences;

/**
 * Build-wide switches.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    private AppConfig() {
    }

    /**
     * The build's payment_enabled setting (a bool resource).
     */
    public boolean isPaymentEnabled() {
        return Preferences.getInstance().getContext().getResources().getBoolean(R.bool.payment_enabled);
    }
}
