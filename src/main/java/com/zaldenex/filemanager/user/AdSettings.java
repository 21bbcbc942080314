package com.zaldenex.filemanager.user;

import com.zaldenex.filemanager.license.billing.LicenseManager;

/**
 * Whether ads are shown: they are, unless the ad-free purchase is held.
 */
public class AdSettings {

    private AdSettings() {
    }

    public static boolean isAdEnabled() {
        return !LicenseManager.getInstance().isPurchased(LicenseManager.AD_FREE);
    }
}
