package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize: a width and height in dp.
 */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
