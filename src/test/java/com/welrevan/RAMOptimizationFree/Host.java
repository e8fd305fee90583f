/*
 * Prepares each test by copying the device folder fresh and starting the offers server once per
 * JVM, with both URL properties pointed at it. It then registers a launcher for the home intent
 * and clears the ads and offers.
 */
package com.welrevan.RAMOptimizationFree;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import offers.OffersServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests and the launcher: a fresh copy of the device folder, the offers
 * server stand-in with both settings pointed at it, the device's launcher, and no ads handed in.
 */
class Host {

    private static HttpServer offersServer;

    static void setUp() throws Exception {
        // Removes and re-copies the folder named by DEVICE_ROOT, waiting for the shell to finish,
        // so files written by one test never reach the next.
        new ProcessBuilder("sh", "-c", "rm -rf \"$DEVICE_ROOT\" && cp -r stubs/device \"$DEVICE_ROOT\"")
                .inheritIO().start().waitFor();
        if (offersServer == null) {
            // Port 0 takes any free port, and the static field keeps one server for every test in
            // the JVM.
            offersServer = OffersServer.start(0, new File("stubs/offers"));
            String url = "http://127.0.0.1:" + offersServer.getAddress().getPort() + "/";
            System.setProperty("offers.url", url);
            System.setProperty("images.url", url + "images/");
        }
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher3";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        AppnextAPI.setAds(null);
        // Clearing offers lets start tell the new fetch apart from the previous test's.
        MainActivity.offers = null;
    }

    /**
     * starts the app and waits until its offers are in
     */
    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.offers != null);
        return activity;
    }

    /**
     * runs the main looper until the condition holds, for at most ten seconds
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms make the ten seconds. If the condition never holds, this returns
        // quietly and the caller's assertion fails instead.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void click(View view) {
        view.performClick();
        // Idling runs whatever the click posted to the main thread before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File device(String path) {
        return new File(System.getenv("DEVICE_ROOT"), path);
    }
}
