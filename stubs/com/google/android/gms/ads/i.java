package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' (obfuscated) AdView: an empty view that never loads an ad, so its
 * AdListener is never told that one loaded.
 */
public class i extends FrameLayout {
    public i(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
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
    }
}
