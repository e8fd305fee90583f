/*
 * Carries the display and offer fields of one offered app, all set once by the constructor.
 * installed is the only field with a setter, so it alone is expected to change afterwards.
 */
package com.welrevan.RAMOptimizationFree;

/**
 * One offered app, keyed by its package name in the offers map that OfferManager.parseOffers
 * builds.
 */
class AppEntry {

    String appName;
    String description;
    String offer;
    String discount;
    String image;
    String newOffer;
    boolean installed;
    String message;

    AppEntry(String appName, String description, String offer, String discount, String image, String newOffer,
             boolean installed, String message) {
        this.appName = appName;
        this.description = description;
        this.offer = offer;
        this.discount = discount;
        this.image = image;
        this.newOffer = newOffer;
        this.installed = installed;
        this.message = message;
    }

    /**
     * AdScreensTest sets this to true so that RecommendedAppsFragment leaves the offer out of its
     * list.
     */
    void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
