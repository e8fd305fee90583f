/*
 * Drives the Featured and Recommended screens through the drawer, with ad lists handed to
 * AppnextAPI beforehand. It checks the rows built, their titles, their images and the page each
 * button opens. Host.setUp clears the ads and fetches fresh offers, so a test that never calls
 * handAds sees the screens without ads. Titles and buttons are found at fixed child positions in
 * each row, so these tests break if the row layouts reorder their children.
 */
package com.welrevan.RAMOptimizationFree;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = Host.start();
    }

    @Test
    public void featuredShowsTheAdsThreeToARow() throws Exception {
        // The ads are handed in before choose so that the newly created screen sees them.
        handAds(7);
        ViewGroup rows = (ViewGroup) choose(2).findViewById(R.id.linearLayout_ad_container);

        assertEquals(3, rows.getChildCount());
        // Seven ads at three a row give 3, 3 and 1 columns, and the first ad of row r is ad 3r,
        // e.g. Ad 6 for the last row.
        int[] columns = {3, 3, 1};
        for (int row = 0; row < 3; row++) {
            ViewGroup columnsView = (ViewGroup) rows.getChildAt(row);
            assertEquals(columns[row], columnsView.getChildCount());
            ViewGroup column = (ViewGroup) columnsView.getChildAt(0);
            assertEquals("Ad " + (row * 3), ((TextView) column.getChildAt(1)).getText());
            assertEquals("Install", ((Button) column.getChildAt(2)).getText());
        }
        final ViewGroup firstRow = (ViewGroup) rows.getChildAt(0);
        Host.waitFor(() -> image(firstRow, 0).getDrawable() != null);
        assertNotNull(image(firstRow, 0).getDrawable());
        // Only ad 0 points at an image the server has, so every other image stays empty.
        assertNull(image(firstRow, 1).getDrawable());

        // The button of the only column in the third row belongs to ad 6, so ad 6's URL is the one
        // opened.
        Host.click(((ViewGroup) ((ViewGroup) rows.getChildAt(2)).getChildAt(0)).getChildAt(2));
        assertEquals("https://ads.example/6", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void featuredWithoutAdsShowsNoMoreApps() {
        ViewGroup rows = (ViewGroup) choose(2).findViewById(R.id.linearLayout_ad_container);

        assertEquals(1, rows.getChildCount());
        assertEquals("No more apps", ((TextView) rows.getChildAt(0)).getText());
    }

    @Test
    public void recommendedListsTheAdsThenTheOffersNotInstalled() {
        handAds(2);
        ViewGroup list = (ViewGroup) choose(1).findViewById(R.id.linear_recommended_apps1);

        List<String> titles = titles(list);
        assertEquals(Arrays.asList("Ad 0", "Ad 1"), titles.subList(0, 2));
        // The offers follow in map order, which a HashMap does not fix, so they are compared as a
        // set.
        assertEquals(new HashSet<>(Arrays.asList("Notes Plus", "Weather Now", "Music Box", "File Manager")),
                new HashSet<>(titles.subList(2, titles.size())));
        // Two ads plus the four offers, none installed, give exactly six rows.
        assertEquals(6, titles.size());
    }

    @Test
    public void recommendedWithoutAdsListsTheOffersWithTheirStorePages() throws Exception {
        // The music offer, once marked installed, must drop out of the list.
        MainActivity.offers.get("com.example.music").setInstalled(true);
        ViewGroup list = (ViewGroup) choose(1).findViewById(R.id.linear_recommended_apps1);

        List<String> titles = titles(list);
        assertEquals(new HashSet<>(Arrays.asList("Notes Plus", "Weather Now", "File Manager")), new HashSet<>(titles));
        assertEquals(3, titles.size());
        int notes = titles.indexOf("Notes Plus");
        // Child 1 of an offer row is the control that opens that offer's store page.
        Host.click(((ViewGroup) list.getChildAt(notes)).getChildAt(1));
        assertEquals("market://details?id=com.example.notes", shadowOf(activity).getNextStartedActivity().getDataString());

        handAds(0);
        // An empty ad list must give the same rows as no ad list at all.
        assertEquals(titles, titles((ViewGroup) choose(1).findViewById(R.id.linear_recommended_apps1)));
    }

    @Test
    public void offlineEachScreenShowsNoMoreAppsAndAsksForNoAds() {
        handAds(2);
        // With no active network, neither screen may show the two ads handed in.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ViewGroup featured = (ViewGroup) choose(2).findViewById(R.id.linearLayout_ad_container);
        assertEquals(1, featured.getChildCount());
        assertEquals("No more apps", ((TextView) featured.getChildAt(0)).getText());

        ViewGroup recommended = (ViewGroup) choose(1).findViewById(R.id.linear_recommended_apps1);
        assertEquals(1, recommended.getChildCount());
        // On the Recommended screen the message sits inside a row group rather than directly in
        // the list.
        assertEquals("No more apps", ((TextView) ((ViewGroup) recommended.getChildAt(0)).getChildAt(0)).getText());
    }

    /**
     * Clicks the drawer row and idles the main looper so that the fragment transaction runs. It
     * then returns the new fragment's view.
     */
    private View choose(int row) {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /**
     * Ad i's image is notes.png for i = 0 and missing.png otherwise, both under the images.url
     * property that Host.setUp sets.
     */
    private static void handAds(int count) {
        ArrayList<AppnextAd> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String image = i == 0 ? "notes.png" : "missing.png";
            ads.add(new AppnextAd("Ad " + i, "About ad " + i, System.getProperty("images.url") + image, "https://ads.example/" + i));
        }
        AppnextAPI.setAds(ads);
    }

    /**
     * the title of each row, failing on a row that is no ad or offer, such as the loading card
     */
    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(2)).getText().toString());
        }
        return titles;
    }

    /**
     * Child 0 of each column is its image.
     */
    private static ImageView image(ViewGroup row, int column) {
        return (ImageView) ((ViewGroup) row.getChildAt(column)).getChildAt(0);
    }
}
