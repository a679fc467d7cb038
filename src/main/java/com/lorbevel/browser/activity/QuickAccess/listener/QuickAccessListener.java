package com.lorbevel.browser.activity.QuickAccess.listener;

import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.VersionBean;

import java.util.List;

/** QuickAccessManager's answers to the quick-access pager. */
public interface QuickAccessListener {
    /** The stored (or, when none is stored, an empty) version and the server's new one. */
    void onVersionChanged(VersionBean.TableVersion cachedVersion, VersionBean.TableVersion newVersion);

    void onContentReady();

    /** Exactly one of the two lists is non-null. */
    void onCampaignDataLoaded(List<CampaignBean.CampaignData> campaigns, List<ScandidBean.CarouselList> carousels);
}
