package com.lorbevel.browser.beans;

/** A domain on the ad-block white list. */
public class AdsWhiteListBean {
    private String domain;

    public AdsWhiteListBean(String domain) {
        this.domain = domain;
    }

    public String getDomain() { return domain; }
}
