/*
 * Fills a scrolling screen with ads. A Facebook native-ads block goes into one container, and
 * AppNext ads are laid out as rows of three cards. onCreateView inflates the view, resets the
 * column counter and calls loadAds. loadAds checks connectivity, then starts both requests, and
 * their callbacks build views on arrival. The callbacks and builders share scrollView,
 * adContainer, currentRow, rowAdCount, adApi and progressDialog. onDestroy dismisses the dialog
 * and releases adApi.
 */
package com.welrevan.RAMOptimizationFree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;

public class FeaturedFragment extends Fragment {

	AppnextAPI adApi;
	private ScrollView scrollView;
	private LinearLayout adContainer;
	private LinearLayout currentRow;
	/**
	 * Counts the cards already placed in currentRow, cycling 0, 1, 2.
	 */
	private int rowAdCount = 0;
	private ProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Without a parent container the fragment shows no view and loads nothing.
		if (container == null) {
			return null;
		}
		
		//show ads
		scrollView = (ScrollView)inflater.inflate(R.layout.fragment_featured, container, false);
		adContainer = (LinearLayout)scrollView.findViewById(R.id.linearLayout_ad_container);
		// A new view starts with no rows, so its first ad starts a row of its own.
		rowAdCount = 0;
		loadAds();
		
		return scrollView;
	}
	
	@Override
	public void onDestroy() {
		
		// A progress dialog still showing would leak its window, so it is dismissed first.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		//destroy ad api
		if (adApi != null) {
			adApi.finish();
		}
		super.onDestroy();
	}

	
	
	/**
	 * download and show Facebook and AppNext ads in rows
	 */
	private void loadAds() {
		
		// Offline, the "no more apps" text is added in place of ads and no dialog or request is
		// started.
		if (!isNetworkAvailable()) {
			showNoMoreApps();
			return;
		}
		
		//show ProgressDialog
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.loading));
		
		//load Facebook ad
		final NativeAdsManager fbAd = new NativeAdsManager(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID", 10);
		// Of the ad callbacks only these two dismiss the progress dialog; the AppNext listener never
		// touches it.
		fbAd.setListener(new NativeAdsManager.Listener() {

			@Override
			public void onAdError(com.facebook.ads.AdError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onAdsLoaded() {
				// The callback can arrive after the fragment has left its activity, so the view is
				// only added while it is still attached.
				if (getActivity() != null && isAdded()) {
					com.facebook.ads.NativeAdScrollView adView = new com.facebook.ads.NativeAdScrollView(getActivity(), fbAd, NativeAdView.Type.HEIGHT_400);
					LinearLayout fbContainer = (LinearLayout)scrollView.findViewById(R.id.linearLayout_fb_ad_container);
					fbContainer.addView(adView);
				}
				
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		
		// Requests the ads with all their media cached in advance.
		fbAd.loadAds(com.facebook.ads.NativeAdBase.MediaCacheFlag.ALL);
		
		//load ads, releasing the ad api of an earlier view
		if (adApi != null) {
			adApi.finish();
		}
		// A new instance is created for each view, so onDestroy and the next loadAds each finish
		// the one stored here.
		adApi = new AppnextAPI(getActivity(), "YOUR_APPNEXT_PLACEMENT_ID");
		adApi.setAdListener(new AppnextAPI.AppnextAdListener() {
			
			@Override
			public void onError(String error) {
				// On an AppNext error the message is added below any Facebook ads, and the
				// progress dialog is left to the Facebook callbacks.
				showNoMoreApps();
			}
			
			@Override
			public void onAdsLoaded(ArrayList<AppnextAd> response) {
				
				// An empty response adds nothing, leaving the container blank.
				if (response.size() != 0) {
					
					for (AppnextAd ad : response) {
					
						// A row is started whenever the counter is back at 0. With 7 ads the
						// counter runs 0,1,2,0,1,2,0, so three rows hold 3, 3 and 1 cards.
						if (rowAdCount == 0) {
							addAdRow();
						}
						
						if (getActivity() != null && isAdded()) {
							addAdView(ad, null, null, ad.getAdTitle());
						}
						
						// The counter advances even when the card was skipped because the fragment
						// was detached.
						if (rowAdCount == 2) {
							rowAdCount = 0;
						} else {
							rowAdCount ++;
						}
					}
				}
			}
		});
		// Up to 20 AppNext ads are requested.
		AppnextAdRequest request = new AppnextAdRequest().setCount(20);
        adApi.loadAds(request);
	}

	/**
	 * add Ad row
	 */
	private void addAdRow() {
		// Density converts dp to pixels: at density 2.0, a 10dp margin becomes 20px.
		float scale = getResources().getDisplayMetrics().density;
		
		currentRow = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins((int)(scale*10), (int)(scale*10), (int)(scale*10), (int)(scale*10));
		currentRow.setLayoutParams(params);
		currentRow.setOrientation(LinearLayout.HORIZONTAL);
		// With a weight sum of 1 and each card weighted 0.33, three cards fill the row and one or
		// two leave empty space on the right.
		currentRow.setWeightSum(1);
		adContainer.addView(currentRow);
	}

	/**
	 * add Ad view (column)
	 * @param ad AppNext ad, or null
	 * @param imageUrl image url used when there is no ad
	 * @param clickUrl url opened when there is no ad
	 * @param title title
	 */
	private void addAdView(final AppnextAd ad, final String imageUrl, final String clickUrl, final String title) {
		
		float scale = getResources().getDisplayMetrics().density;

		LinearLayout linearLayout = new LinearLayout(getActivity());
		// A width of 0 lets the 0.33 weight decide each card's width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.33f);
		params.setMargins((int)(scale*10), 0, (int)(scale*10), 0);
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundResource(R.drawable.bg_blue_grey3_rounded);
		// The card goes into whichever row addAdRow created last, so addAdRow must have run at
		// least once before this.
		currentRow.addView(linearLayout);

		//image container
		ImageView imageView = new ImageView(getActivity());
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.setMargins((int)(scale*5), (int)(scale*10), (int)(scale*5), (int)(scale*5));
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;
		imageView.setLayoutParams(imageParams);

		// The image comes from the ad when there is one, otherwise from imageUrl. With neither,
		// the card has no picture.
		if (ad != null) {
			new ImageLoadTask(getActivity(), imageView, true).execute(ad.getImageURL());
		} else if (imageUrl != null) {
			new ImageLoadTask(getActivity(), imageView, true).execute(imageUrl);
		}
		linearLayout.addView(imageView);

		//title
		TextView txtTitle = new TextView(getActivity());
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(scale*40));
		titleParams.setMargins((int)(scale*5), (int)(scale*5), (int)(scale*5), (int)(scale*5));
		txtTitle.setLayoutParams(titleParams);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setMaxLines(3);
		txtTitle.setText(title);
		txtTitle.setTextColor(getResources().getColor(R.color.white));
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		linearLayout.addView(txtTitle);

		//button install

		Button btnInstall = new Button(getActivity());
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		btnParams.setMargins((int)(scale*5), (int)(scale*5), (int)(scale*5), (int)(scale*10));
		btnInstall.setLayoutParams(btnParams);
		btnInstall.setGravity(Gravity.CENTER_HORIZONTAL);
		btnInstall.setText(getString(R.string.install));
		btnInstall.setTextColor(getResources().getColor(R.color.white));
		btnInstall.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		btnInstall.setBackgroundResource(R.drawable.button_light_blue);
		btnInstall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// AppNext clicks go through adApi so the SDK handles them, while a card without an
				// ad opens clickUrl in a viewer.
				if (ad != null) {
					adApi.adClicked(ad);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
				}
			}
		});
		linearLayout.addView(btnInstall);
		
		// The impression is reported as soon as the card is built, not when it scrolls into view.
		if (ad != null) {
			adApi.adImpression(ad);
		}
	}

	
	/**
	 * showNoMoreApps
	 */
	private void showNoMoreApps() {
		TextView textView = new TextView(getActivity());
		textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textView.setGravity(Gravity.CENTER);
		textView.setText(getString(R.string.no_more_apps));
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setAllCaps(true);
		adContainer.addView(textView);
	}
	
	
	/**
	 * checks internet connection
	 */
	private boolean isNetworkAvailable() {
	    // Any active network counts as available, whether or not it can actually reach the ad
	    // servers.
	    ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    return connectivityManager.getActiveNetworkInfo() != null;
	}
}
