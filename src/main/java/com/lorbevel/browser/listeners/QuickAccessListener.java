/*
 * Collects every action a quick-access screen can ask of its host. These cover launching an app,
 * opening a URL in one of several viewers, swapping fragments, reacting to refreshed server data,
 * and browser menu actions.
 */
package com.lorbevel.browser.listeners;

import android.support.v4.app.Fragment;

/**
 * What the quick-access screens ask of their host, the main screen (they cast their context to it).
 */
public interface QuickAccessListener {

    void launchApp(String packageName);

    void openUrl(String url, Integer multimedia, Integer videoFullScreen, Integer swipeRefresh);

    /**
     * openWebView and openCampaign take the ad choices as booleans, while openWebApp takes Integer
     * flags. A nullable Integer flag from a bean must be turned into a boolean, with null handled,
     * before either of these is called.
     */
    void openWebView(String url, String title, boolean startAd, boolean closeAd, Integer launchIntent,
                     Integer multimedia, Integer videoFullScreen, Integer multiWindows, Integer swipeRefresh);

    void openWebApp(String url, String title, String imageUrl, Integer startAd, Integer closeAd, String bgColor,
                    Integer landscape, Integer multimedia, Integer videoFullScreen, Integer swipeRefresh);

    void openCampaign(String url, String title, boolean startAd, boolean closeAd, Integer launchIntent,
                      Integer multimedia, Integer videoFullScreen, Integer multiWindows, Integer swipeRefresh);

    void openFragment(Fragment fragment);

    void onSwipeRefresh();

    void onVersionMismatch();

    void onHomeItemsLoaded();

    void onTopAppsUpdated();

    void refreshTopTabs();

    void fetchCampaigns();

    void onQuickServicesUpdated();

    void openFastDownloads();

    void openDownloads();

    void share();

    void showColorPicker();

    void openSettings();

    /** 0 = bookmarks, 1 = history. */
    void openBookmarksOrHistory(int which);

    void switchPrivateMode(boolean enter, String url);

    void clearBrowsingData();

    void applyThemeColor(int color);
}
