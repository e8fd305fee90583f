package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK: it loads no ads, and each load reports a failure
 * to its listener. What a native ad caches.
 */
public class NativeAdBase {

    public enum MediaCacheFlag { ALL }
}
