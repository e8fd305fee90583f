package com.appnext.appnextsdk.API;

/**
 * Stand-in for the AppNext native ads API: it fetches nothing, and answers loadAds with the ads
 * handed to AppnextAPI.setAds. The request.
 */
public class AppnextAdRequest {

    int count;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }
}
