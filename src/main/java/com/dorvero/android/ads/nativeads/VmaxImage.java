/*
 * Holds one image of a native ad: the address to load, its width and height in pixels as given,
 * and the ImageView it is drawn into, each set separately.
 */
package com.dorvero.android.ads.nativeads;

import android.widget.ImageView;

/**
 * An image of a native ad: its url and size.
 */
public class VmaxImage {

    private String url;
    private int width;
    private int height;
    private ImageView imageView;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
