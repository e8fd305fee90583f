/*
 * Fills a scrolling list with app cards: ads fetched from the Appnext SDK first, then entries from
 * MainActivity.offers that are not installed. onCreateView inflates the layout and calls loadAds,
 * which puts a loading card in adContainer. With no network the card's text changes to a
 * no-more-apps message and the card stays; otherwise the ad listener adds cards, calls
 * showMarketApps and removes the loading card. Both sources go through addAdView, which builds one
 * card and moves the loading card back to the end. The appnextApi instance is shared by the
 * listener, the click handlers and onDestroy, which releases it.
 */
package com.welrevan.RAMOptimizationFree;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;

import java.util.ArrayList;
import java.util.Map;

/**
 * The inflated layout's root must be a ScrollView that contains the LinearLayout
 * linear_recommended_apps1.
 */
public class RecommendedAppsFragment extends Fragment {
    /**
     * Inflated root; it is also the scope that findFreeViewId searches for ids already taken.
     */
    private ScrollView scrollView;
    /**
     * Created on each loadAds call and kept as the last child of adContainer until it is removed.
     */
    private RelativeLayout loadingLayout;
    private TextView loadingText;
    private LinearLayout adContainer;
    /**
     * Created on each load in loadAds, used for clicks and impressions, and finished in onDestroy.
     */
    AppnextAPI appnextApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
            // With no parent container there is nothing to attach to, so no view is built and no
            // ads are requested.
            if (container == null) {
                return null;
            }
            scrollView = (ScrollView) inflater.inflate(R.layout.fragment_recommended_apps, container, false);
            adContainer = (LinearLayout) scrollView.findViewById(R.id.linear_recommended_apps1);
            loadAds();
            return scrollView;

    }

    @Override
    public void onDestroy() {
        // Releases the SDK instance when the fragment goes away; it is null when no network was
        // found at load time.
        if(appnextApi != null) appnextApi.finish();
        super.onDestroy();
    }

    /**
     * Returns true whenever an active network exists, whether or not it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    private void loadAds() {
        // Pixel density; every margin below is dp times this factor, so 10 dp at density 2.0
        // becomes 20 px.
        final float scale = getResources().getDisplayMetrics().density;

        //Create and add the loading layout shown while ads are loading
        loadingLayout = new RelativeLayout(getActivity());

        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.setMargins((int)(scale * 10), (int)(scale * 10), (int)(scale * 10), (int)(scale * 10));
        loadingLayout.setLayoutParams(loadingParams);

        loadingLayout.setBackgroundResource(R.drawable.bg_blue_grey3_rounded);

        adContainer.addView(loadingLayout);

        loadingText = new TextView(getActivity());

        RelativeLayout.LayoutParams loadingTextParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingTextParams.setMargins(0, (int)(scale * 20), 0, (int)(scale * 20));
        loadingText.setLayoutParams(loadingTextParams);
        loadingText.setText(getString(R.string.loading));
        loadingText.setTextColor(getResources().getColor(R.color.white));
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        loadingLayout.addView(loadingText);

        // Without a network neither ads nor offers are loaded, and the loading card stays with the
        // changed text.
        if(!isNetworkAvailable()){
            loadingText.setText(getResources().getString(R.string.no_more_apps));
        } else {

            // Initialize the Appnext API with the Activity and the Appnext placement id, releasing
            // the one of an earlier view
            if(appnextApi != null) appnextApi.finish();
            appnextApi = new AppnextAPI(getActivity(), "YOUR_APPNEXT_PLACEMENT_ID");

            // Set the ad listener which notifies when the Ad data is received
            appnextApi.setAdListener(new AppnextAPI.AppnextAdListener() {

                @Override
                public void onError(String error) {
                    // On error the offers are still shown, and the loading card is then removed.
                    showMarketApps();
                    adContainer.removeView(loadingLayout);
                }

                // With an empty list the offers are shown and the loading card removed all the same.
                @Override
                public void onAdsLoaded(ArrayList<AppnextAd> ads) {
                    // Access the data and Ads returned by the onAdsLoaded callback
                    if(ads.size() != 0){
                        for (final AppnextAd ad : ads) {

                            // The callback can arrive after the fragment is detached, so cards are
                            // built only while it is still added to an activity.
                            if (getActivity() != null && isAdded()) {
                                addAdView(ad, null, null, ad.getAdTitle(), ad.getAdDescription());
                            }
                        }
                    }

                    // Offers come after the ads. The loading card is removed last because each
                    // addAdView call adds it back.
                    showMarketApps();

                    adContainer.removeView(loadingLayout);
                }
            });

            /**
             * Create an AppnextAdRequest and pass it to the loadAds method of the AppnextAPI.
             */
            appnextApi.loadAds(new AppnextAdRequest().setCount(20));
        }
    }

    /**
     * Adds a card for each offer whose installed flag is false, in the map's iteration order; it
     * does nothing when MainActivity.offers is null or empty.
     */
    private void showMarketApps(){
        if(MainActivity.offers != null && !MainActivity.offers.isEmpty()) {
            for (Map.Entry<String,AppEntry> offer : MainActivity.offers.entrySet()) {

                if(!offer.getValue().installed){
                    String title = offer.getValue().appName;
                    String description = offer.getValue().description;
                    String imageName = offer.getValue().image;

                    // The offer key serves as the package id in the store link; the image is
                    // AppEntry's image plus ".png" on the image server.
                    String marketUrl = "market://details?id=" + offer.getKey();
                    // The image base comes from the images.url system property when that is set,
                    // otherwise from the default given here.
                    String imgServerUrl = System.getProperty("images.url", "http://apps.example/android/images/");
                    String url = imgServerUrl + imageName + ".png";

                    if (getActivity() != null && isAdded()) {
                        addAdView(null, url, marketUrl, title, description);
                    }
                }
            }
        }
    }

    /**
     * Builds one card. Pass either an AppnextAd, whose image, click and impression go through the
     * SDK, or null together with an image URL and a click URL.
     */
    private void addAdView(final AppnextAd ad, String imageUrl, final String clickUrl, String title, String description) {
        final float scale = getResources().getDisplayMetrics().density;

        // Taking the loading card out and adding it back at the end keeps it below the newest
        // card.
        adContainer.removeView(loadingLayout);

        RelativeLayout adLayout = new RelativeLayout(getActivity());

        LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayoutParams.setMargins((int)(scale * 10), (int)(scale * 5), (int)(scale * 10), (int)(scale * 5));
        adLayout.setLayoutParams(adLayoutParams);

        adLayout.setBackgroundResource(R.drawable.bg_blue_grey3_rounded);

        adContainer.addView(adLayout);

        ImageView adImgView = new ImageView(getActivity());
        // findFreeViewId returns the first id from 1 upward that no view in scrollView has.
        // adLayout is already attached, and each view is added before the next id is sought, so
        // the image, button and title get distinct ids. With no lower id taken, that is 1, 2 and 3
        // for the first card and 4, 5 and 6 for the next.
        adImgView.setId(findFreeViewId(1));
        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.setMargins((int)(scale * 10), 0, 0, 0);
        adImgView.setLayoutParams(imageParams);

        // SDK ads supply their own image URL; when both ad and imageUrl are null the image view
        // stays empty.
        if (ad != null) {
            new ImageLoadTask(getActivity(), adImgView, true)
                    .execute(ad.getImageURL());
        }else if(imageUrl != null){
            new ImageLoadTask(getActivity(), adImgView, true)
                    .execute(imageUrl);
        }

        adLayout.addView(adImgView);

        Button btnInstall = new Button(getActivity());
        btnInstall.setId(findFreeViewId(1));
        RelativeLayout.LayoutParams buttonParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.setMargins(0, (int)(scale * 20), (int)(scale * 10), (int)(scale * 20));
        btnInstall.setLayoutParams(buttonParams);
        btnInstall.setText(getString(R.string.install));
        btnInstall.setTextColor(getResources().getColor(R.color.white));
        btnInstall.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        btnInstall.setBackgroundResource(R.drawable.button_light_blue);

        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appnext ads report the click to the SDK; offers open clickUrl, a store link,
                // through ACTION_VIEW.
                if (ad!= null) {
                    appnextApi.adClicked(ad);
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(clickUrl));
                    startActivity(intent);
                }
            }
        });

        adLayout.addView(btnInstall);

        TextView adTitle = new TextView(getActivity());
        adTitle.setId(findFreeViewId(1));
        RelativeLayout.LayoutParams titleParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF and LEFT_OF need the ids set above. They place the title between the image and
        // the button, with the description below the title.
        titleParams.addRule(RelativeLayout.RIGHT_OF, adImgView.getId());
        titleParams.addRule(RelativeLayout.LEFT_OF, btnInstall.getId());
        titleParams.setMargins((int)(scale * 10), (int)(scale * 5), (int)(scale * 10), 0);
        adTitle.setLayoutParams(titleParams);
        adTitle.setSingleLine(true);
        adTitle.setEllipsize(TextUtils.TruncateAt.END);
        adTitle.setText(title);
        adTitle.setTextColor(getResources().getColor(R.color.white));
        adTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        adLayout.addView(adTitle);

        TextView adDescription = new TextView(getActivity());
        RelativeLayout.LayoutParams descriptionParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionParams.addRule(RelativeLayout.RIGHT_OF, adImgView.getId());
        descriptionParams.addRule(RelativeLayout.LEFT_OF, btnInstall.getId());
        descriptionParams.addRule(RelativeLayout.BELOW, adTitle.getId());
        descriptionParams.setMargins((int)(scale * 10), (int)(scale * 10), (int)(scale * 10), (int)(scale * 10));
        adDescription.setLayoutParams(descriptionParams);
        // The description is capped at two lines and the title at one, both ending in an ellipsis
        // when cut.
        adDescription.setMaxLines(2);
        adDescription.setEllipsize(TextUtils.TruncateAt.END);
        adDescription.setText(description);
        adDescription.setTextColor(getResources().getColor(R.color.light_blue));
        adDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        adLayout.addView(adDescription);

        // Report the impression for a displayed Appnext ad
        if (ad!= null) {
            // The impression is reported only for Appnext ads, once the card is built.
            appnextApi.adImpression(ad);
        }

        adContainer.addView(loadingLayout);
    }

    /**
     * Searches upward from v one id at a time and returns v itself when no view in scrollView has
     * that id.
     */
    private int findFreeViewId(int v){
        while(scrollView.findViewById(v) != null){
            v++;
        }

        return v;
    }
}
