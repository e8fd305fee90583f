package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK, under the short names that the app calls: it
 * loads no ads, and each load reports a failure to its listener. The native ad.
 */
public class o implements a_2 {

    private a listener;

    public interface a {

        void a(c error);

        void a();
    }

    public o(Context context, String placementId, int count) {
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(k.b cache) {
        listener.a(new c("No fill"));
    }
}
