package com.lorbevel.browser.activity.ads;

/**
 * A list adapter that shows ad views from AdManager; it is told to redraw once an ad has loaded.
 */
public interface AdAwareAdapter {
    void notifyDataSetChanged();
}
