package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the Facebook Audience Network SDK: it loads no ads, and each load reports a failure
 * to its listener. The banner view.
 */
public class AdView extends LinearLayout implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Fails at once inside loadAd; the real banner answers later.
     */
    public void loadAd() {
        listener.onError(this, new AdError("No fill"));
    }

    public void destroy() {
        listener = null;
    }
}
