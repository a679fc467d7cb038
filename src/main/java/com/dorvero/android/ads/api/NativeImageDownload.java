package com.dorvero.android.ads.api;

import android.widget.ImageView;

/**
 * An image of a native ad to download into its view, at a size in dp.
 */
final class NativeImageDownload {

    final String url;
    final ImageView imageView;
    final int width;
    final int height;

    NativeImageDownload(String url, ImageView imageView, int width, int height) {
        this.url = url;
        this.imageView = imageView;
        this.width = width;
        this.height = height;
    }
}
