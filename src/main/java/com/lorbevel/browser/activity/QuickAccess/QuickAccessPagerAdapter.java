/*
 * Feeds the quick-access ViewPager with its main pages, chosen by name from a tab config list or,
 * when that list is empty, from six fixed positions. It tracks live pages in a position-keyed
 * SparseArray through instantiateItem and destroyItem. As a listener of QuickAccessManager and
 * DataManager, it forwards version changes, resume refreshes and campaign data to the matching
 * page types. Counting decides when it attaches to QuickAccessManager, when two ready signals
 * start sync, and when refreshIfReady clears cached data, saves the new version and dismisses the
 * first-launch loading dialog.
 */
package com.lorbevel.browser.activity.QuickAccess;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lorbevel.browser.activity.QuickAccess.News.NewsFragment;
import com.lorbevel.browser.activity.QuickAccess.Services.QuickServicesFragment;
import com.lorbevel.browser.activity.QuickAccess.adapter.TopAppsFragment;
import com.lorbevel.browser.activity.QuickAccess.home.HomeFragment;
import com.lorbevel.browser.activity.QuickAccess.listener.QuickAccessListener;
import com.lorbevel.browser.activity.QuickAccess.mall.MallFragment;
import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.TabsConfigBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AdsWhiteListStore;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.manager.DataListener;
import com.lorbevel.browser.manager.DataManager;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.AppNavigator;
import com.bs.browser.R;

import java.util.List;

public class QuickAccessPagerAdapter extends FragmentPagerAdapter implements QuickAccessListener, DataListener {
    private String logTag = QuickAccessPagerAdapter.class.getName();
    /**
     * Drives getCount, and is the number of created pages at which getItem attaches the listener.
     */
    int pageCount;
    /**
     * Holds only the pages currently instantiated, keyed by pager position, so keys can have gaps
     * after destroyItem.
     */
    SparseArray<Fragment> pageFragments = new SparseArray<>();
    private Context context;
    private AppDataRepository repository;
    /**
     * Set by setPrimaryItem to the page the pager treats as current.
     */
    Fragment currentFragment;
    /**
     * Lets only the first MallFragment met in a version change handle it; attachListener resets
     * it.
     */
    boolean versionFragmentLoaded = false;
    List<TabsConfigBean.DataBean> tabConfigs;
    Activity activity;
    private AppPreferences settings;
    /**
     * Static. Each new adapter starts createdCount again from 0; refreshCount counts across every
     * instance of this adapter, and nothing here resets it.
     */
    static int createdCount = 0;
    static int refreshCount = 0;
    /**
     * Counts onContentReady and onAdReady calls together, so sync starts on the second call
     * overall, whether that is one of each or two of the same.
     */
    private int readyCount = 0;
    /** Titles of the fixed pages getItem makes when there is no tab config. */
    private static final String[] DEFAULT_TITLES = {"APPS", "BROWSER", "NEWS", "MALL", "VIDEO", "GAMES"};
    Dialog loadingDialog;
    DataManager bannerManager;
    VersionBean.TableVersion tableVersion;

    public QuickAccessPagerAdapter(FragmentManager fm, int pageCount, Context context, List<TabsConfigBean.DataBean> tabConfigs) {
        super(fm);
        createdCount = 0;
        this.pageCount = pageCount;
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity)this.context;
        this.tabConfigs = tabConfigs;

        repository = AppDataRepository.getInstance(context);
        settings = AppPreferences.getInstance(context);

        bannerManager = DataManager.getInstance();
        // Registers this adapter for DataManager callbacks such as onContentReady and onAdReady.
        bannerManager.addListener(this);

        // On first launch a full-screen dialog covers the UI until refreshIfReady dismisses it.
        if(settings.isFirstLaunch()) {
            loadingDialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            loadingDialog.setContentView(R.layout.full_screen_dialog);
            loadingDialog.show();
        }

        String savedSelectedNewsLanguage = settings.getNewsLanguage();
        // A null or empty saved news language causes a default to be set up.
        if(savedSelectedNewsLanguage == null || savedSelectedNewsLanguage.length() == 0) {
            AppNavigator.initNewsLanguage(context);
        }
    }

    @Override
    public void refreshBanners() {
        QuickAccessManager.getInstance(context).refreshBanners();
    }

    @Override
    public void onContentReady() {
        readyCount++;
        // Tested with equality, so only the second signal starts sync and any later ones do
        // nothing.
        if (readyCount == 2) {
            QuickAccessManager.getInstance(context).startSync();
        }
    }

    @Override
    public void onAdReady() {
        readyCount++;
        if (readyCount == 2) {
            QuickAccessManager.getInstance(context).startSync();
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // attachListener runs only when the running total equals pageCount exactly, that is, on
        // the pageCount-th page this adapter created.
        ++createdCount;
        if(createdCount == pageCount) {
            attachListener();
        }
        // Fallback order: 0 apps, 1 browser, 2 news, then 3 to 5 mall pages named MALL, VIDEO and
        // GAMES, matching DEFAULT_TITLES.
        if (tabConfigs.isEmpty()) {
            switch (position) {
                case 0:
                    fragment = new TopAppsFragment();
                    break;
                case 1:
                    fragment = new HomeFragment();
                    break;
                case 2:
                    fragment = new NewsFragment();
                    break;
                case 3:
                    fragment = MallFragment.newInstance("MALL");
                    break;
                case 4:
                    fragment = MallFragment.newInstance("VIDEO");
                    break;
                case 5:
                    fragment = MallFragment.newInstance("GAMES");
                    break;
            }
        } else {
            // Config names are matched exactly; any name other than the four listed becomes a
            // MallFragment created with that name.
            switch (tabConfigs.get(position).getName()) {
                case "BROWSER":
                    fragment = new HomeFragment();
                    break;

                case "NEWS":
                    fragment = new NewsFragment();
                    break;

                case "APPS":
                    fragment = new TopAppsFragment();
                    break;

                case "SERVICES":
                    fragment = new QuickServicesFragment();
                    break;
                default:
                    fragment = MallFragment.newInstance(tabConfigs.get(position).getName());
                    break;
            }
        }
        return fragment;
    }

    /**return the position titles for each item*/
    @Override
    public CharSequence getPageTitle(int position) {
        // DEFAULT_TITLES follows the same position order as the fallback in getItem.
        return tabConfigs.isEmpty() ? DEFAULT_TITLES[position] : tabConfigs.get(position).getName();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Reassigns only when the pager hands over a different page object.
        if(currentFragment != object) {
            currentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    /* getting the number of items in the adapter*/
    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Returns the pager position of the first live HomeFragment found, or -1 when none is
     * instantiated.
     */
    public int indexOfBrowserFragment() {
        for(int i=0; i<pageFragments.size(); i++) {
            Fragment fragment = pageFragments.valueAt(i);
            if (fragment instanceof HomeFragment) {
                return pageFragments.keyAt(i);
            }
        }
        return -1;
    }

    public Fragment getFragmentAt(int index) {
        // Returns null when no page is live at that position.
        return pageFragments.get(index);
    }

    /**on each fragment instantiation. add the fragment to pageFragments*/
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may reuse a fragment it finds in the FragmentManager without
        // calling getItem, so the map is filled here rather than in getItem.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        pageFragments.put(position, createdFragment);
        return createdFragment;
    }

    /**remove fragment from pageFragments when it is destroyed*/
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pageFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public void attachListener() {
        // Resets the one-mall-page guard before listening again.
        versionFragmentLoaded = false;
        QuickAccessManager.getInstance(context).attachListener(this);
    }

    public void detachListener() {
        QuickAccessManager.getInstance(context).detachListener(this);
    }

    public void removeListener() {
        // Has the same effect as detachListener.
        QuickAccessManager.getInstance(context).detachListener(this);
    }

    @Override
    public void onVersionChanged(VersionBean.TableVersion cachedVersion, VersionBean.TableVersion newVersion) {
        // Kept so refreshIfReady can save it once enough pages have refreshed.
        tableVersion = newVersion;
        for (int i = 0; i < pageFragments.size(); i++) {
            Fragment fragment = pageFragments.valueAt(i);

            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;
                homeFragment.checkVersion(cachedVersion, newVersion);
            } else if (fragment instanceof TopAppsFragment) {
                TopAppsFragment topAppsFragment = (TopAppsFragment) fragment;
                topAppsFragment.refreshIfVersionChanged(cachedVersion, newVersion);
            } else if (fragment instanceof QuickServicesFragment) {
                QuickServicesFragment quickServicesFragment = (QuickServicesFragment) fragment;
                quickServicesFragment.onVersionChecked(cachedVersion, newVersion);
            } else if(fragment instanceof MallFragment) {
                // Only the first MallFragment in map order handles the version; later mall pages
                // are skipped until attachListener resets the flag.
                if(!versionFragmentLoaded) {
                    versionFragmentLoaded = true;
                    MallFragment mallFragment = (MallFragment) fragment;
                    mallFragment.onVersionChanged(cachedVersion, newVersion);
                }
            }
        }

        // Each table reloads only when its own version string differs; for example, a changed host
        // version alone reloads hosts but not the whitelist or the TC data.
        if(!cachedVersion.getTcVersion().equals(newVersion.getTcVersion())) {
            QuickAccessManager.getInstance(context).reloadTcData();
        }
        if(!cachedVersion.getHostVersion().equals(newVersion.getHostVersion())) {
            AdsWhiteListStore.getInstance(context).reloadHosts();
        }
        if(!cachedVersion.getWhiteListVersion().equals(newVersion.getWhiteListVersion())) {
            AdsWhiteListStore.getInstance(context).reloadWhiteList();
        }
    }

    @Override
    public void onResumeRefresh() {
        for (int i = 0; i < pageFragments.size(); i++) {
            Fragment fragment = pageFragments.valueAt(i);

            if (fragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) fragment;
                // Only HomeFragment pages reload on resume.
                homeFragment.loadHomeItems();
            }
        }
    }

    public void refreshIfReady() {
        // Each call adds one, and the running total is compared with the expected number of
        // refreshing pages below.
        refreshCount++;
        int count = 0;
        for (int i = 0; i < pageFragments.size(); i++) {
            Fragment fragment = pageFragments.valueAt(i);

            // Counts live pages that are neither mall nor news pages; a NewsFragment is not a
            // MallFragment, so the decrement below undoes its increment.
            if (!(fragment instanceof MallFragment)) {
                count++;
            }

            if(fragment instanceof NewsFragment) {
                count--;
            }
        }

        // all mall-type tabs count as one
        for(int j=0; j<pageFragments.size(); j++) {
            Fragment fragment = pageFragments.valueAt(j);
            if(fragment instanceof MallFragment) {
                count++;
                break;
            }
        }

        // For example, live pages for apps, browser, news and two mall tabs give 2 + 1 = 3, so the
        // block runs on the call that brings refreshCount to 3.
        if (refreshCount == count) {
            repository.clearCachedData(context);
            repository.saveVersion(tableVersion);
            // A Handler on the calling thread's looper dismisses the dialog one second later,
            // unless the activity is finishing; the first-launch flag is cleared either way.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                    settings.setFirstLaunchDone();
                }
            }, 1000);

            for (int i = 0; i < pageFragments.size(); i++) {
                Fragment fragment = pageFragments.valueAt(i);

                // After the caches are cleared, every live mall page reloads its tabs.
                if (fragment instanceof MallFragment) {
                    MallFragment mallFragment = (MallFragment) fragment;
                    mallFragment.reloadTabs();
                }
            }
        }
    }

    @Override
    public void onCampaignDataLoaded(List<CampaignBean.CampaignData> campaignData, List<ScandidBean.CarouselList> carouselLists) {
        for(int i=0;i<pageFragments.size();i++) {
            Fragment fragment = pageFragments.valueAt(i);
            // Campaign and carousel data go only to QuickServicesFragment pages.
            if (fragment instanceof QuickServicesFragment) {
                QuickServicesFragment quickServicesFragment = (QuickServicesFragment) fragment;
                quickServicesFragment.showCampaigns(campaignData, carouselLists);
            }
        }
    }
}
