/*
 * Drives OfferManager under Robolectric, one offer at a time. It checks which dialog
 * showOfferDialog brings up for each offer value and installed state, and what the dialog's
 * buttons start or store. It also checks how parseOffers treats a bad row and empty input. Each
 * test gets a fresh activity and manager. The show helper compares dialog counts, since shown
 * dialogs pile up within a test.
 */
package com.welrevan.RAMOptimizationFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferManagerTest {

    private Activity activity;
    private OfferManager offerManager;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        offerManager = new OfferManager(activity);
    }

    @Test
    public void eachOfferTypeHasItsDialogAndInstalledAppsTheirs() {
        // Offers 1 and 2 show only for an app that is not installed. Offer 3 shows either way,
        // with Install or Open as its positive button, and offer 0 shows nothing.
        AlertDialog dialog = show("com.example.a", "1", false);
        assertEquals("Limited offer", shadowOf(dialog).getTitle());
        assertEquals("Install", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertNull(show("com.example.a", "1", true));

        // Offer 2 is titled with the first AppEntry argument, which show always sets to App.
        assertEquals("App", shadowOf(show("com.example.b", "2", false)).getTitle());
        assertNull(show("com.example.b", "2", true));

        assertEquals("Install", show("com.example.c", "3", false).getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Open", show("com.example.c", "3", true).getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // These packages get no dialog even for an installed offer 3, where com.example.c got
        // Open.
        for (String listed : new String[] {"com.welrevan.RAMOptimization", "com.welrevan.RootCleaner",
                "com.welrevan.CPUControl", "com.welrevan.SystemControlPro"}) {
            assertNull(show(listed, "3", true));
        }

        assertNull(show("com.example.d", "0", false));
    }

    @Test
    public void installOpensAnInstalledAppAndNoThanksKeepsTheCheckbox() {
        ComponentName main = new ComponentName("com.example.c", "com.example.c.Main");
        // Gives com.example.c a launcher activity in Robolectric's package manager, so Open has an
        // activity to start.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);

        Host.click(show("com.example.c", "3", true).getButton(AlertDialog.BUTTON_POSITIVE));
        // getNextStartedActivity removes what it returns, so the null check after the negative
        // click sees only that click's effect.
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        AlertDialog dialog = show("com.example.a", "1", false);
        ((CheckBox) dialog.findViewById(R.id.check_dialog_offer_fields1)).setChecked(false);
        // With the checkbox cleared, the negative button starts nothing and stores show_offers as
        // false. Every later offer is then dropped, even one that showed before.
        Host.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_offers", true));
        assertNull(show("com.example.a", "1", false));
    }

    @Test
    public void parseOffersKeepsTheRowsReadBeforeABadOne() {
        // The second row lacks all fields after package_name; only the first row, keyed by
        // package_name, comes back.
        HashMap<String, AppEntry> offers = offerManager.parseOffers("{\"result_data\":["
                + "{\"app_name\":\"A\",\"package_name\":\"com.example.a\",\"app_description\":\"d\",\"offer\":\"1\","
                + "\"discount\":\"5%\",\"image\":\"a\",\"new_offer\":\"1\",\"message\":\"m\"},"
                + "{\"app_name\":\"B\",\"package_name\":\"com.example.b\"}]}");

        assertEquals(1, offers.size());
        assertEquals("A", offers.get("com.example.a").appName);
        assertFalse(offers.get("com.example.a").installed);
        // Empty input yields an empty map, not an exception.
        assertTrue(offerManager.parseOffers("").isEmpty());
    }

    /**
     * offers one app and returns the dialog that this shows, or null
     */
    private AlertDialog show(String packageName, String offer, boolean installed) {
        // Counting before the call keeps getLatestAlertDialog from returning a dialog that an
        // earlier call showed.
        int shown = ShadowDialog.getShownDialogs().size();
        HashMap<String, AppEntry> offers = new HashMap<>();
        offers.put(packageName, new AppEntry("App", "About", offer, "10%", "app", "1", installed, "News"));
        offerManager.showOfferDialog(offers);
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowAlertDialog.getLatestAlertDialog() : null;
    }
}
