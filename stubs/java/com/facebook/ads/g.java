package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the Facebook Audience Network SDK, under the short names that the app calls: it
 * loads no ads, and each load reports a failure to its listener. The banner view.
 */
public class g extends LinearLayout implements a_2 {

    private d listener;

    public g(Context context, String placementId, f size) {
        super(context);
    }

    public void setAdListener(d listener) {
        this.listener = listener;
    }

    public void a() {
        listener.a(this, new c("No fill"));
    }

    public void b() {
        listener = null;
    }
}
