/*
 * Boots the app the same way the tests do and walks the window's view tree, printing one line per
 * view. If a dialog is still showing, its tree is printed too. The decor view is then drawn into a
 * bitmap and saved as a PNG.
 */
package com.welrevan.RAMOptimizationFree;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app: prints MainActivity's screen as a tree of views and saves it as
 * target/screen.png. Run with mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.setUp();
        MainActivity activity = Host.start();
        View screen = activity.getWindow().getDecorView();
        print(screen, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed, e.g. the offer dialog that start may
        // open.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("and over it a dialog:");
            print(dialog.getWindow().getDecorView(), "");
        }
        // The bitmap takes the decor view's laid-out size, and drawing real pixels into it relies
        // on the NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved target/screen.png");
    }

    private static void print(View view, String indent) {
        // A view with an id prints it by resource entry name, and a text view adds its text in
        // quotes. Anything not VISIBLE, whether INVISIBLE or GONE, is marked hidden.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
