package com.lorbevel.browser.manager;

/** Events DataManager passes on to the quick-access pager. */
public interface DataListener {
    void refreshBanners();

    void onAdReady();

    void onResumeRefresh();
}
