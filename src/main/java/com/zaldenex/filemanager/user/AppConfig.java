package com.zaldenex.filemanager.user;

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
     * False: this build has no billing service (license.billing.LicenseManager is a stand-in that
     * cannot take a payment), so the payment entries of the settings are turned off.
     */
    public boolean isPaymentEnabled() {
        return false;
    }
}
