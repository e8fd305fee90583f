package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads: it loads no ads, and each load reports a failure to its listener.
 */
public class NativeExpressAdView extends FrameLayout {

    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setVideoOptions(VideoOptions videoOptions) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Fails at once inside loadAd; the real view reports its result later.
     */
    public void loadAd(AdRequest adRequest) {
        // 3: no ad to show
        adListener.onAdFailedToLoad(3);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
