/*
 * Fetches app offers from a server and may show one of them in a dialog. fetchOffersJson posts a
 * request and returns the raw JSON text. parseOffers turns that text into a map keyed by package
 * name and marks the apps already on the device. showOfferDialog picks the first entry with offer
 * code 1, 2 or 3 in the map's iteration order. It shows that offer at most once per new_offer
 * value, recording in shared preferences which offer has been seen. The dialog's positive button
 * opens the app or sends the user to its store page.
 */
package com.welrevan.RAMOptimizationFree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class OfferManager {

    private Context context;
    /**
     * The server base can be overridden with the offers.url system property. Image and script
     * paths are appended to it, so it needs a trailing slash.
     */
    private String baseUrl = System.getProperty("offers.url", "https://offers.example/android/");
    private SharedPreferences prefs;

    OfferManager (Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * gets offers json as string from server
     */
    String fetchOffersJson() {

        try {
            //send data
            String url = baseUrl + "get-offers.php";
            // The body is form-encoded with a single test parameter.
            String data = URLEncoder.encode("test", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");

            URL urlObj = new URL(url);
            URLConnection conn = urlObj.openConnection();
            // Enabling output makes the HTTP request send the body as a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( data );
            wr.flush();
            wr.close();

            // Get the response

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null)
            {
                // readLine strips line endings, so each line gets a newline back and the result
                // ends with one.
                sb.append(line + "\n");
            }
            rd.close();

            //return string
            return sb.toString();

        } catch (Exception e) {
            // Any network or I/O failure falls through to the empty result. parseOffers then
            // returns an empty map, because text that is not a JSON object fails to parse.
            e.printStackTrace();
        }

        return "";
    }

    /**
     * parses offers from server and returns offers hashmap
     */
    HashMap<String, AppEntry> parseOffers(String jsonStr) {

        //table data
        HashMap<String, AppEntry> offers = new HashMap<>();
        // Installed apps are read once, up front, to mark offers that need no install.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);

        try {

            // Any missing field throws and ends the loop. Rows read before that stay in the map,
            // and later rows are dropped.
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray resultData = jsonObject.getJSONArray("result_data");

            //load data
            for (int i = 0; i < resultData.length(); i++) {

                JSONObject row = resultData.getJSONObject(i);
                String app_name = row.getString("app_name");
                String package_name = row.getString("package_name");
                String app_description = row.getString("app_description");
                String offer = row.getString("offer");
                String discount = row.getString("discount");
                String image = row.getString("image");
                String new_offer = row.getString("new_offer");
                String message = row.getString("message");

                AppEntry entry = new AppEntry(app_name, app_description, offer, discount, image, new_offer, false, message);

                // A repeated package_name replaces the earlier row.
                offers.put(package_name, entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //check if app is already installed or not
        for (ApplicationInfo packageInfo : packages) {
            // Every installed package is compared against every offer key, so the cost grows with
            // both counts.
            for (Map.Entry<String, AppEntry> entry : offers.entrySet()) {
                if (entry.getKey().equals(packageInfo.packageName)) {
                    entry.getValue().setInstalled(true);
                }
            }
        }

        return offers;
    }


    /**
     * checks offers in hashmap and handles the first one with a known offer type
     * @param offers hashmap to check offers
     */
    void showOfferDialog(HashMap<String, AppEntry> offers) {

        //check offers
        for (final Map.Entry<String, AppEntry> entry : offers.entrySet()) {

            String offerCode = entry.getValue().offer;

            // Entries with any other offer code are passed over, and the loop continues to the
            // next one.
            if (offerCode.equals("1") || offerCode.equals("2") || offerCode.equals("3")) {

                String appName = entry.getValue().appName;
                String discount = entry.getValue().discount;
                String imageName = entry.getValue().image;
                boolean isInstalled = entry.getValue().installed;
                final String newOffer = entry.getValue().newOffer;
                String message = entry.getValue().message;

                final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_offer_fields, null);
                TextView txtMsg = (TextView)dialogView.findViewById(R.id.text_dialog_offer_fields1);
                final CheckBox checkBox = (CheckBox)dialogView.findViewById(R.id.check_dialog_offer_fields1);
                ImageView imgView = (ImageView)dialogView.findViewById(R.id.image_dialog_offer_fields1);
                checkBox.setChecked(true);
                // The image URL is baseUrl + "images/" + image name + ".png".
                new ImageLoadTask(context, imgView, true).execute(baseUrl + "images/" + imageName + ".png");

                //set dialog message, title and button according to offer type
                String dialogTitle = null;
                String dialogButtonTitle = context.getString(R.string.install);

                switch (offerCode) {
                    case "1":
                        // Codes 1 and 2 only advertise apps that are not installed. For an
                        // installed app the return ends the whole method, so no later offer is
                        // tried.
                        if (!isInstalled) {
                            dialogTitle = context.getString(R.string.limited_offer);
                            txtMsg.setText(context.getString(R.string.limited_offer_msg, appName, discount));
                        } else {
                            return;
                        }
                        break;

                    case "2":
                        if (!isInstalled) {
                            dialogTitle = appName;
                           txtMsg.setText(context.getString(R.string.offer_msg, appName));
                        } else {
                            return;
                        }
                        break;

                    case "3":
                        //offered app of this list is already installed: show nothing
                        if (isInstalled && (entry.getKey().equals("com.welrevan.RAMOptimization") ||
                                entry.getKey().equals("com.welrevan.RootCleaner") ||
                                entry.getKey().equals("com.welrevan.CPUControl") ||
                        entry.getKey().equals("com.welrevan.SystemControlPro"))) {
                            return;
                        }

                        // Other code-3 apps are still offered when installed, but the button opens
                        // them instead.
                        if (isInstalled) {
                            dialogButtonTitle = context.getString(R.string.open);
                        }

                        dialogTitle = appName;
                        txtMsg.setText(message);
                        break;
                }


                //show dialog if this offer was not shown yet
                if (!prefs.getString(entry.getKey() + "_new_offer", "0").equals(newOffer)) {

                    if (context !=null) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The dialog cannot be cancelled, so it closes only through one of the two
                        // buttons, and both store the seen value.
                        builder.setCancelable(false);
                        builder.setTitle(dialogTitle);
                        builder.setView(dialogView);

                        //set install button
                        builder.setPositiveButton(dialogButtonTitle, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The checkbox choice is saved under show_offers, but this class
                                // does not read that key.
                                prefs.edit().putBoolean("show_offers", checkBox.isChecked()).apply();
                                prefs.edit().putString(entry.getKey() + "_new_offer", newOffer).apply();
                                openOrInstallApp(entry.getKey());
                            }
                        });

                        //set cancel button
                        builder.setNegativeButton(context.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                prefs.edit().putBoolean("show_offers", checkBox.isChecked()).apply();
                                prefs.edit().putString(entry.getKey() + "_new_offer", newOffer).apply();
                            }
                        });

                        // create alert dialog
                        final AlertDialog dialog = builder.create();
                        // Button colours are set in onShow because the dialog's buttons are only
                        // available once it is shown.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialogInterface) {

                                Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                btnPositive.setTextColor(context.getResources().getColor(R.color.light_blue));

                                Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                btnNegative.setTextColor(context.getResources().getColor(R.color.light_blue));
                            }
                        });

                        // show it
                        dialog.show();
                    }

                }
                // Only the first offer with a known code is handled, whether or not a dialog
                // appeared.
                break;
            }
        }

    }


    /**
     * opens or install app according the package
     * @param appPackage app package
     */
    private void openOrInstallApp(String appPackage) {

        // A launch intent exists only for an installed app with a launchable activity. Otherwise
        // the store's details page for the package is opened.
        Intent followIntent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
        if (followIntent != null) {
            // A new task is required because context need not be an Activity.
            followIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(followIntent);
        } else {

            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setData(Uri.parse("market://details?id=" + appPackage));
            context.startActivity(launchIntent);
        }
    }
}
