package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the Facebook Audience Network SDK, under the short names that the app calls: it
 * loads no ads, and each load reports a failure to its listener. The native ad's view.
 */
public class l extends LinearLayout {

    public l(Context context, o ad, m.a height) {
        super(context);
    }
}
