package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' (obfuscated) AdView: an empty view that never loads an ad, so its
 * AdListener is never told that one loaded.
 */
public class i extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public i(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads nothing. */
    public void loadAd(AdRequest request) {
    }

    /** resume */
    public void a() {
    }

    /** pause */
    public void b() {
    }

    /** destroy */
    public void c() {
        adListener = null;
    }
}
