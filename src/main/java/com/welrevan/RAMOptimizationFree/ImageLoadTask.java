/*
 * Fetches and decodes one image on a background thread, then puts it on the view from the main
 * thread, so callers only build the task and execute it with the URL.
 */
package com.welrevan.RAMOptimizationFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL off the main thread and sets it on the ImageView. A failed
 * download leaves the view as it was. With scaleToDensity the image counts as mdpi and is scaled to
 * the screen's density.
 */
class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    private Context context;
    private ImageView imageView;
    private boolean scaleToDensity;

    ImageLoadTask(Context context, ImageView imageView, boolean scaleToDensity) {
        this.context = context;
        this.imageView = imageView;
        this.scaleToDensity = scaleToDensity;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only the first URL is read; any further arguments are ignored.
            InputStream input = new URL(urls[0]).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null result makes onPostExecute leave the view unchanged. It comes from an IOException
        // here or from data BitmapFactory cannot decode.
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            if (scaleToDensity) {
                // Tagging the bitmap as 160 dpi makes BitmapDrawable scale it to the screen, e.g.
                // a 100 px image draws as 200 px on a 320 dpi screen.
                bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            }
            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
    }
}
