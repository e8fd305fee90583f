package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK: it loads no ads, and each load reports a failure
 * to its listener. The banner's listener.
 */
public interface AdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
