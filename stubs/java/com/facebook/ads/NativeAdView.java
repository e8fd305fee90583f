package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK: it loads no ads, and each load reports a failure
 * to its listener. The native ad view's height.
 */
public class NativeAdView {

    public enum Type { HEIGHT_400 }
}
