package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK: it loads no ads, and each load reports a failure
 * to its listener. The native ads.
 */
public class NativeAdsManager {

    private Listener listener;

    public interface Listener {

        void onAdError(AdError error);

        void onAdsLoaded();
    }

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Fails at once inside loadAds; the real manager answers later.
     */
    public void loadAds(NativeAdBase.MediaCacheFlag cache) {
        listener.onAdError(new AdError("No fill"));
    }
}
