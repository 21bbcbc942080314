package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener. a() = onAdLoaded (never called by the stand-in AdView).
 */
public abstract class AdListener {

    /** onAdLoaded */
    public void a() {
    }
}
