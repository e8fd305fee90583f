package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: it loads no ads, and each load reports a failure to its listener.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
