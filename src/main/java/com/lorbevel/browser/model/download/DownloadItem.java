package com.lorbevel.browser.model.download;

/**
 * One download the browser started: its file title and source URL.
 */
public class DownloadItem {

    public final String title;
    public final String url;

    public DownloadItem(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
