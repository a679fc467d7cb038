package com.lorbevel.browser.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bs.browser.R;
import com.lorbevel.browser.activity.FullScreenWebApp.FullScreenWebViewActivity;
import com.lorbevel.browser.activity.FullScreenWebApp.WebAppPool;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;
import com.lorbevel.browser.activity.QuickAccess.QuickAccessManager;
import com.lorbevel.browser.activity.QuickAccess.QuickAccessPagerAdapter;
import com.lorbevel.browser.activity.QuickAccess.Services.CampaignActivity;
import com.lorbevel.browser.activity.QuickAccess.Services.ScandidFragment;
import com.lorbevel.browser.activity.QuickAccess.adapter.TopAppsFragment;
import com.lorbevel.browser.activity.QuickAccess.mall.MallFragment;
import com.lorbevel.browser.activity.Settings.ClearDataFragment;
import com.lorbevel.browser.activity.Settings.SettingsActivity;
import com.lorbevel.browser.activity.dialog.BrowserDialog;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.TabsConfigBean;
import com.lorbevel.browser.data.ApiCallbacks;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.data.HistoryStore;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.manager.DataManager;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.UrlUtils;

import java.util.List;

import butterknife.ButterKnife;
import retrofit2.Response;

/**
 * The main screen: browsing tabs under the toolbar, and the host of the quick-access screens.
 */
public class BrowserMainActivity extends ThemableBrowserActivity implements QuickAccessListener {

    static final String SEARCH_URL = "https://www.google.com/search?q=";

    FrameLayout mBrowserFrame;
    LinearLayout mUiLayout;
    LinearLayout mToolbarLayout;
    ProgressBar mProgressBar;
    View mProgressOverviewBar;
    View mSearchBar;
    Toolbar mToolbar;

    AppPreferences preferences;

    EditText searchView;
    View searchIcon;
    View clearButton;
    View voiceIcon;

    TabLayout tabLayout;
    ViewPager viewPager;
    QuickAccessPagerAdapter pagerAdapter;

    boolean incognito;
    TabController normalTabController;
    TabController incognitoTabController;
    BrowserTab currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        preferences = AppPreferences.getInstance(this);
        new BrowserMainActivity$6(this).setCallback(new BrowserMainActivity$22(this)).execute();
        searchView = (EditText) findViewById(R.id.search_view);
        searchIcon = findViewById(R.id.search_icon);
        clearButton = findViewById(R.id.clear_button);
        voiceIcon = findViewById(R.id.voice_icon);
        normalTabController = new TabController(this, mBrowserFrame, false);
        incognitoTabController = new TabController(this, mBrowserFrame, true);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchText();
            }
        });
        findViewById(R.id.tabs_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabController tabs = currentTabManager();
                BrowserDialog.show(BrowserMainActivity.this, new BrowserMainActivity$9(BrowserMainActivity.this, tabs.getCurrentPosition()),
                        new BrowserMainActivity$10(BrowserMainActivity.this), new BrowserMainActivity$11(BrowserMainActivity.this));
            }
        });
        findViewById(R.id.options_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new OptionsFragment());
            }
        });
        findViewById(R.id.action_campaign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BrowserMainActivity.this, CampaignActivity.class));
            }
        });
        // The Apps page's layout switch: grouped by category, or one list.
        findViewById(R.id.switch_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment instanceof TopAppsFragment) {
                    ((TopAppsFragment) fragment).setGroupByCategory(!preferences.isGroupByCategory());
                }
            }
        });
        applyToolbarColor();

        QuickAccessManager quickAccessManager = QuickAccessManager.getInstance(this);
        quickAccessManager.validateApplication();
        quickAccessManager.launchIntent();
        List<TabsConfigBean.DataBean> tabs = AppDataRepository.getInstance(this).loadTabsConfig(this);
        pagerAdapter = new QuickAccessPagerAdapter(getSupportFragmentManager(), tabs.isEmpty() ? 6 : tabs.size(), this, tabs);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Every page is made at once: the pager starts its sync once all exist, and the first-launch
        // dialog covers the pages until each has reported.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        final BrowserMainActivity$2 pageListener = new BrowserMainActivity$2(this);
        viewPager.addOnPageChangeListener(pageListener);
        selectTab(Integer.valueOf(preferences.getLastTab()));
        // The pager tells no change for the page it opens on: that page is set up once laid out.
        runOnView(viewPager, new Runnable() {
            @Override
            public void run() {
                pageListener.onPageSelected(viewPager.getCurrentItem());
            }
        });
        // The pages lie under the toolbar until they are offset below it, as after a rotation.
        mToolbar.post(new BrowserMainActivity$13(this, getResources().getConfiguration()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataManager.getInstance().onResumeRefresh();
    }

    /** The page shown now opens first next time, and is the one an unknown page falls back to. */
    @Override
    protected void onPause() {
        super.onPause();
        preferences.setLastTab(String.valueOf(viewPager.getCurrentItem()));
    }

    /** Shows the quick-access page at this position. */
    void selectTab(int page) {
        viewPager.setCurrentItem(page);
    }

    /** The Services page searches its carousels: the search icon shows. */
    void showScandidSearch() {
        searchIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mToolbar.post(new BrowserMainActivity$13(this, newConfig));
    }

    /**
     * Back closes an open screen (options, clear data, ...) first, then goes back in the tab, then
     * closes the tab; with no tab left the quick-access pages show, and Back there leaves.
     */
    @Override
    public void onBackPressed() {
        BrowserTab tab = currentTabManager().getCurrentTab();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && tab != null && tab.webView.canGoBack()) {
            tab.webView.goBack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && tab != null) {
            currentTabManager().closeTab(currentTabManager().getCurrentPosition());
        } else {
            super.onBackPressed();
        }
    }

    /** Runs the runnable once the view has been laid out again. */
    static void runOnView(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }

    /** Keeps the content below the toolbar, which lies over it. */
    void setToolbarOffset(int offset) {
        mBrowserFrame.setPadding(0, offset, 0, 0);
    }

    public TabController currentTabManager() {
        return incognito ? incognitoTabController : normalTabController;
    }

    public boolean isIncognito() {
        return incognito;
    }

    /** Closes every tab of the current mode. */
    void clearTabs() {
        currentTabManager().closeAllTabs();
    }

    /** Loads the text in the current tab: as a URL when it is one, else as a search. */
    void performSearch(String text) {
        String url = UrlUtils.normalizeUrl(text, true, SEARCH_URL);
        if (url != null) {
            loadInCurrentTab(url);
        }
    }

    private BrowserTab loadInCurrentTab(String url) {
        BrowserTab tab = currentTabManager().getCurrentTab();
        if (tab == null) {
            tab = currentTabManager().newTab();
        }
        tab.loadUrl(url);
        return tab;
    }

    void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    public void clearSearchText() {
        searchView.setText("");
        clearButton.setVisibility(View.GONE);
        voiceIcon.setVisibility(View.VISIBLE);
    }

    /** Toolbar colour: night colour in night mode, else the picked theme colour, else the default. */
    private void applyToolbarColor() {
        if (preferences.isNightModeEnabled()) {
            mToolbarLayout.setBackgroundColor(getResources().getColor(R.color.night_mode_color));
        } else if (preferences.isThemeColorEnabled()) {
            mToolbarLayout.setBackgroundColor(Integer.valueOf(preferences.getThemeColor()));
        } else {
            mToolbarLayout.setBackgroundColor(getResources().getColor(R.color.venus_blue));
        }
    }

    void enableNightMode() {
        applyToolbarColor();
    }

    void disableNightMode() {
        applyToolbarColor();
    }

    @Override
    public void launchApp(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void openUrl(String url, Integer multimedia, Integer videoFullScreen, Integer swipeRefresh) {
        // The tab lies under the screens opened over the pages (subcategories, search list): they close.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        BrowserTab tab = loadInCurrentTab(url);
        tab.webView.getSettings().setMediaPlaybackRequiresUserGesture(multimedia == null || multimedia != 1);
    }

    /** Its callers show the start interstitial themselves (Services tiles): the page asks for none. */
    @Override
    public void openWebView(String url, String title, boolean startAd, boolean closeAd, Integer launchIntent,
                            Integer multimedia, Integer videoFullScreen, Integer multiWindows, Integer swipeRefresh) {
        startWebView(url, title, false, false, closeAd, multimedia, videoFullScreen, multiWindows, swipeRefresh);
    }

    /** A campaign page shows its own title in place of the campaign's. */
    @Override
    public void openCampaign(String url, String title, boolean startAd, boolean closeAd, Integer launchIntent,
                             Integer multimedia, Integer videoFullScreen, Integer multiWindows, Integer swipeRefresh) {
        startWebView(url, title, true, startAd, closeAd, multimedia, videoFullScreen, multiWindows, swipeRefresh);
    }

    private void startWebView(String url, String title, boolean titleUpdate, boolean startAd, boolean closeAd,
                              Integer multimedia, Integer videoFullScreen, Integer multiWindows, Integer swipeRefresh) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webview_url", url);
        intent.putExtra("webview_title", title);
        intent.putExtra("webview_title_update", titleUpdate);
        intent.putExtra("webview_multiwindow", multiWindows);
        intent.putExtra("webview_swipe_refresh", swipeRefresh);
        intent.putExtra("webview_start_ad", startAd);
        intent.putExtra("webview_close_ad", closeAd);
        intent.putExtra("webview_multimedia", multimedia);
        intent.putExtra("webview_video_fullscreen", videoFullScreen);
        startActivity(intent);
    }

    /**
     * Opens the web app full screen in its own task, in a WebAppPool slot; the same URL returns to
     * its task. With every slot in use it opens in the current tab.
     */
    @Override
    public void openWebApp(String url, String title, String imageUrl, Integer startAd, Integer closeAd, String bgColor,
                           Integer landscape, Integer multimedia, Integer videoFullScreen, Integer swipeRefresh) {
        WebAppPool pool = WebAppPool.getInstance(this);
        int slot = pool.findOrAssignSlot(url);
        if (slot < 0) {
            openUrl(url, multimedia, videoFullScreen, swipeRefresh);
            return;
        }
        pool.markInUse(slot);
        Intent intent = new Intent(this, FullScreenWebViewActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("webapp_url", url);
        intent.putExtra("webapp_title", title);
        intent.putExtra("webapp_slot", slot);
        intent.putExtra("webapp_bg_color", bgColor);
        intent.putExtra("webapp_landscape", landscape == null ? 0 : landscape);
        intent.putExtra("webapp_multimedia", multimedia == null ? 0 : multimedia);
        intent.putExtra("webapp_video_fullscreen", videoFullScreen == null ? 0 : videoFullScreen);
        intent.putExtra("webapp_start_ad", startAd == null ? 0 : startAd);
        intent.putExtra("webapp_close_ad", closeAd == null ? 0 : closeAd);
        if (Build.VERSION.SDK_INT >= 21) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        startActivity(intent);
    }

    /** The Services page's search: asks the backend for the carousel cards of the text and lists them. */
    public void performHttpGet(String text) {
        AppDataRepository.requestCarouselSearch(new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                ScandidBean bean = (ScandidBean) response.body();
                if (bean != null) {
                    ScandidFragment fragment = new ScandidFragment();
                    fragment.carousels = bean.getCarouselList();
                    openFragment(fragment);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        }, text);
    }

    @Override
    public void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    /** A pulled page reloads the banners and campaigns of the quick-access pages. */
    @Override
    public void onSwipeRefresh() {
        DataManager.getInstance().refreshBanners();
    }

    /** The content APIs changed: the home items, which the home page left alone, are reloaded. */
    @Override
    public void onVersionMismatch() {
        DataManager.getInstance().onResumeRefresh();
    }

    @Override
    public void onHomeItemsLoaded() {
        pagerAdapter.refreshIfReady();
    }

    @Override
    public void onTopAppsUpdated() {
        pagerAdapter.refreshIfReady();
    }

    /** New top tabs are saved: the mall pages show them. */
    @Override
    public void refreshTopTabs() {
        pagerAdapter.refreshIfReady();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getFragmentAt(i) instanceof MallFragment) {
                ((MallFragment) pagerAdapter.getFragmentAt(i)).reloadTabs();
            }
        }
    }

    @Override
    public void fetchCampaigns() {
        DataManager.getInstance().refreshBanners();
    }

    @Override
    public void onQuickServicesUpdated() {
        pagerAdapter.refreshIfReady();
    }

    @Override
    public void openFastDownloads() {
        openDownloads();
    }

    @Override
    public void openDownloads() {
        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }

    @Override
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }

    @Override
    public void showColorPicker() {
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, 5));
        grid.setAdapter(new ThemePickerAdapter(this));
        new AlertDialog.Builder(this).setView(grid).show();
    }

    @Override
    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /** Lists the stored history (1); the tree keeps no bookmarks (0), so that list is empty. */
    @Override
    public void openBookmarksOrHistory(int which) {
        final String[] urls = which == 1 ? HistoryStore.getInstance(this).getUrls() : new String[0];
        new AlertDialog.Builder(this).setTitle(which == 1 ? R.string.history : R.string.bookmarks)
                .setItems(urls, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        loadInCurrentTab(urls[position]);
                    }
                }).show();
    }

    /** Shows the tabs of the mode entered, and opens the URL there when one is given. */
    @Override
    public void switchPrivateMode(boolean enter, String url) {
        incognito = enter;
        normalTabController.show(!enter);
        incognitoTabController.show(enter);
        if (url != null) {
            loadInCurrentTab(url);
        }
    }

    /** Opened after the options sheet has closed, which pops the back stack once. */
    @Override
    public void clearBrowsingData() {
        mBrowserFrame.post(new Runnable() {
            @Override
            public void run() {
                openFragment(new ClearDataFragment());
            }
        });
    }

    @Override
    public void applyThemeColor(int color) {
        preferences.setThemeColor(String.valueOf(color));
        preferences.setThemeColorEnabled(true);
        applyToolbarColor();
    }
}
