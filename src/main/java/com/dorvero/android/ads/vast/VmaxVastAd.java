package com.dorvero.android.ads.vast;

/**
 * A VAST answer the server allows the publisher to extract: its markup and where it came from.
 */
public class VmaxVastAd {

    private String vastMarkup;
    private String vastUri;

    public void setVastMarkup(String vastMarkup) {
        this.vastMarkup = vastMarkup;
    }

    public void setVastUri(String vastUri) {
        this.vastUri = vastUri;
    }
}
