/*
 * Fetches each native-ad image over HTTP on a background thread, decodes it and scales it to its
 * requested size, then on the main thread sets every bitmap into its view and calls the listener.
 * doInBackground returns either a complete map or null, and onPostExecute turns null into
 * onTaskError, so views are touched only when all images succeeded. setNativeImageDownloadListener
 * must be called before the task runs, because onPostExecute calls the listener directly.
 */
package com.dorvero.android.ads.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dorvero.android.ads.util.Utility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Downloads the images of a native ad, then puts them in their views and tells the listener,
 * on the main thread. One failed image fails them all.
 */
final class ImageLoader extends AsyncTask<Void, Void, Map<NativeImageDownload, Bitmap>> {

    private final HashSet<NativeImageDownload> images;
    private NativeImageDownloadListener listener;

    ImageLoader(HashSet<NativeImageDownload> images) {
        this.images = images;
    }

    void setNativeImageDownloadListener(NativeImageDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Map<NativeImageDownload, Bitmap> doInBackground(Void... params) {
        Map<NativeImageDownload, Bitmap> bitmaps = new HashMap<NativeImageDownload, Bitmap>();
        for (NativeImageDownload image : images) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(image.url).openConnection();
                InputStream in = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // decodeStream gives null for data it cannot decode; that fails the whole batch
                // and drops any bitmaps already collected.
                if (bitmap == null) {
                    return null;
                }
                // The stored width and height are in dp, so they are converted to pixels before
                // scaling, with filtering on.
                bitmaps.put(image, Bitmap.createScaledBitmap(bitmap, Utility.convertDpToPixel(image.width), Utility.convertDpToPixel(image.height), true));
            } catch (Exception e) {
                Utility.showErrorLog("vmax", "Image download failed: " + image.url);
                return null;
            }
        }
        return bitmaps;
    }

    @Override
    protected void onPostExecute(Map<NativeImageDownload, Bitmap> bitmaps) {
        // Null means some image failed, so no view is changed and only onTaskError is called.
        if (bitmaps == null) {
            listener.onTaskError();
            return;
        }
        for (Map.Entry<NativeImageDownload, Bitmap> entry : bitmaps.entrySet()) {
            entry.getKey().imageView.setImageBitmap(entry.getValue());
        }
        listener.onTaskDone();
    }
}
