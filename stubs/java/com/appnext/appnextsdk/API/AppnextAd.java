package com.appnext.appnextsdk.API;

/**
 * Stand-in for the AppNext native ads API: it fetches nothing, and answers loadAds with the ads
 * handed to AppnextAPI.setAds. One ad.
 */
public class AppnextAd {

    private final String adTitle;
    private final String adDescription;
    private final String imageURL;
    final String appURL;

    public AppnextAd(String adTitle, String adDescription, String imageURL, String appURL) {
        this.adTitle = adTitle;
        this.adDescription = adDescription;
        this.imageURL = imageURL;
        this.appURL = appURL;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getImageURL() {
        return imageURL;
    }
}
