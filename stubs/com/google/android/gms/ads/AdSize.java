package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (a width and height in dp); no ad is laid out.
 */
public class AdSize {
    public AdSize(int width, int height) {
    }
}
