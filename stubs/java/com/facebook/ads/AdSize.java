package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK: it loads no ads, and each load reports a failure
 * to its listener. The banner's size.
 */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
