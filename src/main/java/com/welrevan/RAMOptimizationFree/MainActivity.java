/*
 * Builds a drawer whose rows swap the fragment in the content frame and records the chosen row in
 * the static drawerPosition. It also starts a background fetch of the offers. When the fetch
 * finishes on the main thread, the parsed map goes into the static offers field, which the tests
 * and other screens read. One offer dialog is then shown unless the show_offers preference is
 * false.
 */
package com.welrevan.RAMOptimizationFree;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;

/**
 * The start: a navigation drawer over the Extra, Recommended apps and Featured screens. At start it
 * fetches the offers and shows at most one of them.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Set by selectItem before the drawer rows are refreshed; MainActivityTest checks it together
     * with the row highlight.
     */
    static int drawerPosition = 0;
    /**
     * Null until the background fetch completes; Host.start waits for this to become non-null.
     */
    static HashMap<String, AppEntry> offers;
    private DrawerLayout drawerLayout;
    private ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //save the device's own kernel values once, so that they can be restored
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Without root the backup stores nothing, as LowMemoryKillerTunerTest shows, so this check
        // repeats on every start until a backup succeeds.
        if (!prefs.contains("default_adj")) {
            new LowMemoryKillerTuner().backupKernelParams(prefs);
        }

        //fill navigation drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        int[] icons = {R.drawable.ic_extra, R.drawable.ic_recommended_apps, R.drawable.ic_featured};
        drawerList.setAdapter(new DrawerListAdapter(this, getResources().getStringArray(R.array.drawer_titles), icons));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Must run after drawerLayout and drawerList are assigned, since selectItem closes the
        // drawer through them.
        selectItem(0);

        //fetch offers off the main thread, then show one
        final OfferManager offerManager = new OfferManager(this);
        new AsyncTask<Void, Void, HashMap<String, AppEntry>>() {
            @Override
            protected HashMap<String, AppEntry> doInBackground(Void... params) {
                return offerManager.parseOffers(offerManager.fetchOffersJson());
            }

            @Override
            protected void onPostExecute(HashMap<String, AppEntry> result) {
                offers = result;
                // Defaults to true, so a fresh install shows the dialog.
                if (prefs.getBoolean("show_offers", true)) {
                    offerManager.showOfferDialog(offers);
                }
            }
        }.execute();
    }

    /**
     * shows the screen of the chosen drawer row
     * @param position drawer row
     */
    private void selectItem(int position) {
        drawerPosition = position;
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new RecommendedAppsFragment();
                break;
            case 2:
                fragment = new FeaturedFragment();
                break;
            // Position 0 and any unexpected position both open the Extra screen.
            default:
                fragment = new ExtraFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        drawerLayout.closeDrawer(drawerList);
        ((BaseAdapter) drawerList.getAdapter()).notifyDataSetChanged();
    }
}
