package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK, under the short names that the app calls: it
 * loads no ads, and each load reports a failure to its listener. The native ad view's height.
 */
public class m {

    public enum a { HEIGHT_400 }
}
