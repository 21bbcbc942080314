package com.zaldenex.filemanager.license.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in: it replaces the app-store billing service behind the app's purchases. There is
 * no store here, so nothing is ever purchased: every check answers "not purchased" unless a test
 * set a purchase itself through setPurchasedForTest. It holds no key and has no bypass.
 */
public class LicenseManager {
    public static final String AD_FREE = "ad_free";
    public static final String PREMIUM = "premium";

    private static final LicenseManager INSTANCE = new LicenseManager();

    /** Purchases set by tests: key to expiry date (may be null). */
    private final Map<String, String> testPurchases = new HashMap<>();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    private LicenseManager() {
    }

    public synchronized boolean isPurchased(String key) {
        return testPurchases.containsKey(key);
    }

    /**
     * The expiry date of the purchase, or null when it is not purchased (or has no date).
     */
    public synchronized String getExpiryDate(String key) {
        return testPurchases.get(key);
    }

    /**
     * Redeems a promo code: there is no store here to take it, so nothing is redeemed (false).
     */
    public boolean redeem(String promoCode) {
        return false;
    }

    /** For tests only: sets or clears a purchase, with no expiry date. */
    public void setPurchasedForTest(String key, boolean purchased) {
        setPurchasedForTest(key, purchased, null);
    }

    /** For tests only: sets or clears a purchase with the given expiry date text. */
    public synchronized void setPurchasedForTest(String key, boolean purchased, String expiryDate) {
        if (purchased) {
            testPurchases.put(key, expiryDate);
        } else {
            testPurchases.remove(key);
        }
    }
}
