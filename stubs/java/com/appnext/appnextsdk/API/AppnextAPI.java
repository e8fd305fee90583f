package com.appnext.appnextsdk.API;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Stand-in for the AppNext native ads API: it fetches nothing, and answers loadAds with the ads
 * handed to AppnextAPI.setAds.
 */
public class AppnextAPI {

    private static ArrayList<AppnextAd> handedAds;
    private Context context;
    private AppnextAdListener listener;

    public interface AppnextAdListener {

        void onError(String error);

        void onAdsLoaded(ArrayList<AppnextAd> ads);
    }

    public AppnextAPI(Context context, String placementId) {
        this.context = context;
    }

    /**
     * the ads that every later loadAds answers with, an empty list too; with none handed (null,
     * the default) it reports an error
     */
    public static void setAds(ArrayList<AppnextAd> ads) {
        handedAds = ads;
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once inside loadAds, whereas the real API answers later, from the network.
     */
    public void loadAds(AppnextAdRequest request) {
        if (handedAds == null) {
            listener.onError("No Ads");
        } else {
            listener.onAdsLoaded(new ArrayList<>(handedAds.subList(0, Math.min(request.count, handedAds.size()))));
        }
    }

    /**
     * opens the ad's link
     */
    public void adClicked(AppnextAd ad) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.appURL)));
    }

    /**
     * Reports nothing, unlike the real API.
     */
    public void adImpression(AppnextAd ad) {
    }

    public void finish() {
        listener = null;
    }
}
