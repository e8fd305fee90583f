/*
 * Starts MainActivity through Host and checks the drawer, the screen each row opens and the offer
 * dialog shown once the offers arrive. A row counts as highlighted when its background is the
 * colorPrimaryLight color, and the selected row's icon also carries a color filter.
 */
package com.welrevan.RAMOptimizationFree;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void opensOnExtraWithTheDrawerRows() throws Exception {
        MainActivity activity = Host.start();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);

        // The drawer titles give exactly three rows, and the app opens on row 0.
        assertEquals(3, drawer.getChildCount());
        String[] titles = {"Extra", "Recommended apps", "Featured"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) drawer.getChildAt(i).findViewById(R.id.textView1)).getText());
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ExtraFragment);
        assertTrue(highlighted(drawer, 0));
    }

    @Test
    public void choosingARowShowsItsScreenAndMovesTheHighlight() throws Exception {
        MainActivity activity = Host.start();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);

        drawer.performItemClick(null, 2, 2);
        // performItemClick only commits the fragment transaction; idling the main looper runs it
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, MainActivity.drawerPosition);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FeaturedFragment);
        assertFalse(highlighted(drawer, 0));
        assertTrue(highlighted(drawer, 2));
        assertNotNull(((ImageView) drawer.getChildAt(2).findViewById(R.id.imageView1)).getDrawable().getColorFilter());
        // Only the selected row's icon is tinted.
        assertNull(((ImageView) drawer.getChildAt(1).findViewById(R.id.imageView1)).getDrawable().getColorFilter());

        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RecommendedAppsFragment);
    }

    @Test
    public void startFetchesTheOffersAndShowsOneOnce() throws Exception {
        PackageInfo weather = new PackageInfo();
        weather.packageName = "com.example.weather";
        // Registering the weather package makes its offer the only one marked installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weather);

        MainActivity activity = Host.start();

        // The server's offers give four entries, and each installed flag must match the package
        // manager.
        assertEquals(4, MainActivity.offers.size());
        for (String key : MainActivity.offers.keySet()) {
            assertEquals(key.equals("com.example.weather"), MainActivity.offers.get(key).installed);
        }
        // com.example.notes comes first in the map: a limited offer
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title marks the notes offer as a limited one, in line with the map order noted
        // above.
        assertEquals("Limited offer", shadowOf(dialog).getTitle());
        assertEquals("Get Notes Plus now with a 50% discount!",
                ((TextView) dialog.findViewById(R.id.text_dialog_offer_fields1)).getText().toString());
        final ImageView image = (ImageView) dialog.findViewById(R.id.image_dialog_offer_fields1);
        // The offer image loads in the background from the images URL, so the check waits for it.
        Host.waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming opens the offer's store page and keeps show_offers on. It also stores 1 under
        // the package name with _new_offer appended.
        assertEquals("market://details?id=com.example.notes", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_offers", false));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("com.example.notes_new_offer", ""));

        // A second start without clearing preferences leaves the count of shown dialogs at 1, so
        // the confirmed offer is not offered again.
        Host.setUp();
        Host.start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private static boolean highlighted(ListView drawer, int row) {
        View rowView = drawer.getChildAt(row).findViewById(R.id.linearLayout);
        return rowView.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) rowView.getBackground()).getColor() == rowView.getResources().getColor(R.color.colorPrimaryLight);
    }
}
