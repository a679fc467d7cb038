package com.lorbevel.browser.beans;

import java.io.Serializable;

/** Article URL and title handed to the news pager in a Bundle. */
public class NewsPagerBean implements Serializable {
    private String URL;
    private String title;

    public String getURL() { return URL; }
    public void setURL(String URL) { this.URL = URL; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
