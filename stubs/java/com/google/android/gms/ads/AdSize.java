package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: it loads no ads, and each load reports a failure to its listener.
 */
public class AdSize {

    public AdSize(int width, int height) {
    }
}
