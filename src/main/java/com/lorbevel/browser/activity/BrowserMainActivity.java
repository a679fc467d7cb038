/*
 * The browser's main screen: a toolbar with a search box sits over a frame that holds the browser
 * tabs, and a ViewPager of quick-access pages is built from a stored tabs config. Two
 * TabControllers share that frame, one for normal tabs and one for incognito tabs, and the
 * incognito flag decides which one currentTabManager returns. PageListener reacts to page changes:
 * it sets the toolbar icons, the search hint and the search box's text and key listeners to suit
 * the page shown. The QuickAccessListener callbacks from the pages load URLs in the current tab,
 * start WebViewActivity or a full-screen web app, stack fragments over the pages, or refresh data
 * through DataManager and the pager adapter. ToolbarResizer sets the toolbar height after layout
 * and then pads the content below it, at creation and after each configuration change.
 */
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import com.lorbevel.browser.activity.QuickAccess.News.NewsFragment;
import com.lorbevel.browser.activity.QuickAccess.Services.QuickServicesFragment;
import com.lorbevel.browser.activity.QuickAccess.Services.CampaignActivity;
import com.lorbevel.browser.activity.QuickAccess.Services.ScandidFragment;
import com.lorbevel.browser.activity.QuickAccess.adapter.TopAppsFragment;
import com.lorbevel.browser.activity.QuickAccess.home.HomeFragment;
import com.lorbevel.browser.activity.QuickAccess.mall.MallFragment;
import com.lorbevel.browser.activity.Settings.ClearDataFragment;
import com.lorbevel.browser.activity.Settings.SettingsActivity;
import com.lorbevel.browser.activity.dialog.BrowserDialog;
import com.lorbevel.browser.analytics.Analytics;
import com.lorbevel.browser.async.Task;
import com.lorbevel.browser.async.TaskCallback;
import com.lorbevel.browser.async.TaskCompletion;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.TabsConfigBean;
import com.lorbevel.browser.data.ApiCallbacks;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.data.HistoryStore;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.manager.DataManager;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.AppUtils;
import com.lorbevel.browser.utils.UrlUtils;

import java.util.List;

import butterknife.ButterKnife;
import retrofit2.Response;

/**
 * The main screen: browsing tabs under the toolbar, and the host of the quick-access screens.
 */
public class BrowserMainActivity extends ThemableBrowserActivity implements QuickAccessListener {

    /**
     * Search prefix that performSearch hands to UrlUtils.normalizeUrl, used for typed text that is
     * not a URL.
     */
    static final String SEARCH_URL = "https://www.google.com/search?q=";

    /**
     * The frame both TabControllers draw their tabs in; its top padding is the toolbar offset set
     * by setToolbarOffset.
     */
    FrameLayout mBrowserFrame;
    LinearLayout mUiLayout;
    /**
     * Carries the toolbar colour, and its height, read after layout, becomes the content's top
     * offset.
     */
    LinearLayout mToolbarLayout;
    ProgressBar mProgressBar;
    View mProgressOverviewBar;
    View mSearchBar;
    /**
     * ToolbarResizer sets its height; runnables posted to it in onCreate and
     * onConfigurationChanged run on the UI thread once the view is attached.
     */
    Toolbar mToolbar;

    /**
     * Shared settings read and written here and in the inner classes: last shown page, theme
     * colour, night mode, cookie acceptance and search state.
     */
    AppPreferences preferences;

    /**
     * The toolbar's search box; PageListener replaces its text watcher and key listener on each
     * page selection.
     */
    EditText searchView;
    View searchIcon;
    /**
     * The clear button and the voice icon are shown in turn: clear when the box has text, voice
     * when it is empty.
     */
    View clearButton;
    View voiceIcon;

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Holds the quick-access fragments; the type of fragment returned by getCurrentFragment or
     * getFragmentAt decides how the toolbar and the search box behave.
     */
    QuickAccessPagerAdapter pagerAdapter;

    /**
     * Picks the controller that currentTabManager returns; switchPrivateMode is the only method
     * that sets it.
     */
    boolean incognito;
    /**
     * Each mode keeps its own tabs over the same frame; switchPrivateMode shows one set and hides
     * the other.
     */
    TabController normalTabController;
    TabController incognitoTabController;
    /**
     * Set from the current mode's controller when a search is submitted from the box; it is null
     * when that mode has no open tab.
     */
    BrowserTab currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        preferences = AppPreferences.getInstance(this);
        // preferences is assigned on the line above because the callback reads isAcceptCookies
        // from it.
        new CookieSettingsTask(this).setCallback(new CookieSettingsCallback(this)).execute();
        searchView = (EditText) findViewById(R.id.search_view);
        searchIcon = findViewById(R.id.search_icon);
        clearButton = findViewById(R.id.clear_button);
        voiceIcon = findViewById(R.id.voice_icon);
        // Both controllers exist before any listener that calls currentTabManager or a close
        // action is attached.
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
                // The close-tab position is read when the dialog opens, not when the item is
                // picked, and the actions apply to the mode shown at that moment.
                TabController tabs = currentTabManager();
                BrowserDialog.show(BrowserMainActivity.this, new CloseTabAction(BrowserMainActivity.this, tabs.getCurrentPosition()),
                        new CloseOtherTabsAction(BrowserMainActivity.this), new CloseAllTabsAction(BrowserMainActivity.this));
            }
        });
        findViewById(R.id.options_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openFragment puts the options screen on the back stack, so onBackPressed closes
                // it before it goes back in a tab.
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
                // The preference is flipped by asking the fragment for its inverse. On other pages
                // nothing happens, and PageListener hides this button there.
                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment instanceof TopAppsFragment) {
                    ((TopAppsFragment) fragment).setGroupByCategory(!preferences.isGroupByCategory());
                }
            }
        });
        // Runs once here; theme and night-mode changes call it again later.
        applyToolbarColor();

        QuickAccessManager quickAccessManager = QuickAccessManager.getInstance(this);
        quickAccessManager.validateApplication();
        quickAccessManager.launchIntent();
        List<TabsConfigBean.DataBean> tabs = AppDataRepository.getInstance(this).loadTabsConfig(this);
        // An empty tabs config falls back to 6 pages, so the pager still has pages when no config
        // is stored; a config with 4 entries gives 4 pages.
        pagerAdapter = new QuickAccessPagerAdapter(getSupportFragmentManager(), tabs.isEmpty() ? 6 : tabs.size(), this, tabs);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Every page is made at once: the pager starts its sync once all exist, and the first-launch
        // dialog covers the pages until each has reported.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tab strip from the adapter, so the adapter must be set on
        // the line above first.
        tabLayout.setupWithViewPager(viewPager);
        // Kept final so the layout runnable below can call it for the opening page.
        final PageListener pageListener = new PageListener(this);
        viewPager.addOnPageChangeListener(pageListener);
        // Opens on the page index that onPause saved as a string, for example "2" for the third
        // page; the stored value must parse as an int.
        selectTab(Integer.valueOf(preferences.getLastTab()));
        // The pager tells no change for the page it opens on: that page is set up once laid out.
        runOnView(viewPager, new Runnable() {
            @Override
            public void run() {
                pageListener.onPageSelected(viewPager.getCurrentItem());
            }
        });
        // The pages lie under the toolbar until they are offset below it, as after a rotation.
        mToolbar.post(new ToolbarResizer(this, getResources().getConfiguration()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back; onVersionMismatch triggers the same refresh.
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
        // ViewPager clamps an out-of-range index, so a saved 7 with only 6 pages opens the last
        // page.
        viewPager.setCurrentItem(page);
    }

    /** The Services page searches its carousels: the search icon shows. */
    void showScandidSearch() {
        // PageListener hides this icon on every page first and calls this method only for the
        // Services page.
        searchIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called instead of a restart for the configuration changes the activity handles itself;
        // the resize is posted so it runs with the new configuration.
        mToolbar.post(new ToolbarResizer(this, newConfig));
    }

    /**
     * Back closes an open screen (options, clear data, ...) first, then goes back in the tab, then
     * closes the tab; with no tab left the quick-access pages show, and Back there leaves.
     */
    @Override
    public void onBackPressed() {
        BrowserTab tab = currentTabManager().getCurrentTab();
        // The tab's history is used only when no fragment is on the back stack. For example, with
        // no fragment open and the tab on its first page, canGoBack is false and the next branch
        // closes that tab.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && tab != null && tab.webView.canGoBack()) {
            tab.webView.goBack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && tab != null) {
            // Closes the current tab by its position in the current mode's controller.
            currentTabManager().closeTab(currentTabManager().getCurrentPosition());
        } else {
            // Also reached when a fragment is open, so super pops the top entry first; with no
            // fragment and no tab, super ends the activity.
            super.onBackPressed();
        }
    }

    /** Runs the runnable once the view has been laid out again. */
    static void runOnView(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before it runs the runnable, so the runnable fires
                // once, on the next layout pass, and not on every later layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }

    /** Keeps the content below the toolbar, which lies over it. */
    void setToolbarOffset(int offset) {
        // Only the top padding is meant; this call also sets the frame's left, right and bottom
        // padding to 0.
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
        // Only the mode shown loses its tabs; the other mode's tabs stay.
        currentTabManager().closeAllTabs();
    }

    /** Loads the text in the current tab: as a URL when it is one, else as a search. */
    void performSearch(String text) {
        String url = UrlUtils.normalizeUrl(text, true, SEARCH_URL);
        // When normalizeUrl returns null, the current tab is left unchanged.
        if (url != null) {
            loadInCurrentTab(url);
        }
    }

    private BrowserTab loadInCurrentTab(String url) {
        // With no tab open in the current mode, a new one is made, so callers always get a tab;
        // openUrl reads the returned tab's settings right away.
        BrowserTab tab = currentTabManager().getCurrentTab();
        if (tab == null) {
            tab = currentTabManager().newTab();
        }
        tab.loadUrl(url);
        return tab;
    }

    /**
     * Uses the search box's window token, the window where typing opened the keyboard.
     */
    void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    public void clearSearchText() {
        // setText also fires the attached text watcher, which sets the same icon states and, on
        // the Apps page, runs filterApps with an empty string.
        searchView.setText("");
        clearButton.setVisibility(View.GONE);
        voiceIcon.setVisibility(View.VISIBLE);
    }

    /** Toolbar colour: night colour in night mode, else the picked theme colour, else the default. */
    private void applyToolbarColor() {
        // Night mode wins over a picked theme colour, even while that colour stays enabled.
        if (preferences.isNightModeEnabled()) {
            mToolbarLayout.setBackgroundColor(getResources().getColor(R.color.night_mode_color));
        } else if (preferences.isThemeColorEnabled()) {
            // The colour is stored as the decimal string of the ARGB int, written by
            // applyThemeColor through String.valueOf.
            mToolbarLayout.setBackgroundColor(Integer.valueOf(preferences.getThemeColor()));
        } else {
            mToolbarLayout.setBackgroundColor(getResources().getColor(R.color.venus_blue));
        }
    }

    /**
     * This and disableNightMode read the preferences again, so the night-mode flag must be saved
     * before either is called.
     */
    void enableNightMode() {
        applyToolbarColor();
    }

    void disableNightMode() {
        applyToolbarColor();
    }

    @Override
    public void launchApp(String packageName) {
        // getLaunchIntentForPackage returns null for a package that is not installed or has no
        // launcher entry; the call then does nothing.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void openUrl(String url, Integer multimedia, Integer videoFullScreen, Integer swipeRefresh) {
        // The tab lies under the screens opened over the pages (subcategories, search list): they close.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Runs after the back-stack pop is queued, so the tab shows once the fragments have
        // closed.
        BrowserTab tab = loadInCurrentTab(url);
        // Playback without a gesture is allowed only when multimedia is exactly 1. The null check
        // comes first, so the Integer is never unboxed while null.
        tab.webView.getSettings().setMediaPlaybackRequiresUserGesture(multimedia == null || multimedia != 1);
    }

    /** Its callers show the start interstitial themselves (Services tiles): the page asks for none. */
    @Override
    public void openWebView(String url, String title, boolean startAd, boolean closeAd, Integer launchIntent,
                            Integer multimedia, Integer videoFullScreen, Integer multiWindows, Integer swipeRefresh) {
        // The caller's title is kept, because titleUpdate is false.
        startWebView(url, title, false, false, closeAd, multimedia, videoFullScreen, multiWindows, swipeRefresh);
    }

    /** A campaign page shows its own title in place of the campaign's. */
    @Override
    public void openCampaign(String url, String title, boolean startAd, boolean closeAd, Integer launchIntent,
                             Integer multimedia, Integer videoFullScreen, Integer multiWindows, Integer swipeRefresh) {
        // Unlike openWebView, the caller's startAd is passed through here.
        startWebView(url, title, true, startAd, closeAd, multimedia, videoFullScreen, multiWindows, swipeRefresh);
    }

    private void startWebView(String url, String title, boolean titleUpdate, boolean startAd, boolean closeAd,
                              Integer multimedia, Integer videoFullScreen, Integer multiWindows, Integer swipeRefresh) {
        // Integer arguments match putExtra(String, Serializable), so a null value is stored as a
        // null extra and is never unboxed; WebViewActivity reads the extras under these keys.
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
        // A negative slot means no slot is free; openUrl then also closes any open fragments
        // before it loads the tab.
        if (slot < 0) {
            openUrl(url, multimedia, videoFullScreen, swipeRefresh);
            return;
        }
        // The slot is marked in use before the activity starts.
        pool.markInUse(slot);
        Intent intent = new Intent(this, FullScreenWebViewActivity.class);
        // With FLAG_ACTIVITY_NEW_DOCUMENT, Android matches an existing document task by its intent
        // data, so the URL set here is what returns an already-open web app to its task.
        intent.setData(Uri.parse(url));
        intent.putExtra("webapp_url", url);
        intent.putExtra("webapp_title", title);
        intent.putExtra("webapp_slot", slot);
        intent.putExtra("webapp_bg_color", bgColor);
        // Null Integers become 0 here, so the full-screen activity gets plain ints; for example, a
        // null landscape sends 0.
        intent.putExtra("webapp_landscape", landscape == null ? 0 : landscape);
        intent.putExtra("webapp_multimedia", multimedia == null ? 0 : multimedia);
        intent.putExtra("webapp_video_fullscreen", videoFullScreen == null ? 0 : videoFullScreen);
        intent.putExtra("webapp_start_ad", startAd == null ? 0 : startAd);
        intent.putExtra("webapp_close_ad", closeAd == null ? 0 : closeAd);
        // FLAG_ACTIVITY_NEW_DOCUMENT exists from API 21; on older devices the activity opens in
        // the current task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        startActivity(intent);
    }

    /** The Services page's search: asks the backend for the carousel cards of the text and lists them. */
    public void performHttpGet(String text) {
        AppDataRepository.requestCarouselSearch(new ApiCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                // Retrofit gives a null body for an unsuccessful answer, and then nothing opens.
                ScandidBean bean = (ScandidBean) response.body();
                if (bean != null) {
                    // Each search adds a new fragment on the back stack, so Back steps through
                    // earlier result lists.
                    ScandidFragment fragment = new ScandidFragment();
                    // The cards are set on the fragment before it is committed.
                    fragment.carousels = bean.getCarouselList();
                    openFragment(fragment);
                }
            }

            // No fragment opens on failure, and no message is shown.
            @Override
            public void onFailure(Throwable throwable) {
            }
        }, text);
    }

    @Override
    public void openFragment(Fragment fragment) {
        // add, not replace: the pages and the tab stay under the fragment, and each call adds one
        // back-stack entry that onBackPressed pops before it touches the tab.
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
        // The adapter decides whether its pages are ready to redraw; these callbacks only ask it
        // to.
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
        // Checks every page index, since any page may be a MallFragment.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getFragmentAt(i) instanceof MallFragment) {
                ((MallFragment) pagerAdapter.getFragmentAt(i)).reloadTabs();
            }
        }
    }

    @Override
    public void fetchCampaigns() {
        // The same refresh that a swipe on a page starts.
        DataManager.getInstance().refreshBanners();
    }

    @Override
    public void onQuickServicesUpdated() {
        pagerAdapter.refreshIfReady();
    }

    @Override
    public void openFastDownloads() {
        // Fast downloads open the same system downloads list as openDownloads.
        openDownloads();
    }

    @Override
    public void openDownloads() {
        // ACTION_VIEW_DOWNLOADS opens the system's list of downloads.
        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }

    @Override
    public void share() {
        // The shared text is the app name followed by the store page address built from
        // getPackageName, so it names the installed package.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }

    @Override
    public void showColorPicker() {
        RecyclerView grid = new RecyclerView(this);
        // Five swatches per row in a plain dialog with no buttons; it closes through Back or a
        // touch outside.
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
        // Any value other than 1 gives the empty bookmarks list; the array is final because the
        // click handler indexes it.
        final String[] urls = which == 1 ? HistoryStore.getInstance(this).getUrls() : new String[0];
        new AlertDialog.Builder(this).setTitle(which == 1 ? R.string.history : R.string.bookmarks)
                .setItems(urls, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // position indexes the same array the dialog shows, so the picked URL
                        // loads in the current tab, which opens a tab when none exists.
                        loadInCurrentTab(urls[position]);
                    }
                }).show();
    }

    /** Shows the tabs of the mode entered, and opens the URL there when one is given. */
    @Override
    public void switchPrivateMode(boolean enter, String url) {
        // The flag is set before the load, so loadInCurrentTab uses the mode just entered;
        // switchPrivateMode(true, url) opens url in an incognito tab.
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
        // Posted so the add is queued after the back-stack pop that is still pending; if added
        // earlier, that pop could remove the new fragment.
        mBrowserFrame.post(new Runnable() {
            @Override
            public void run() {
                openFragment(new ClearDataFragment());
            }
        });
    }

    @Override
    public void applyThemeColor(int color) {
        // The enabled flag is saved before applyToolbarColor reads it; night mode still hides the
        // colour until it is turned off.
        preferences.setThemeColor(String.valueOf(color));
        preferences.setThemeColorEnabled(true);
        applyToolbarColor();
    }

    /**
     * Keeps the toolbar in step with the page shown: which icons appear, the search hint, the
     * analytics event, and what the search box does on typing and on Enter.
     */
    static final class PageListener implements ViewPager.OnPageChangeListener {
        final BrowserMainActivity activity;
        /**
         * The watcher this listener added last, kept so the next selection can remove it; it is
         * null before the first selection, and removing null does nothing.
         */
        private TextWatcher searchWatcher;

        PageListener(BrowserMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onPageSelected(int position) {
            // Keeps the strip in step when onCreate calls this method directly for the opening
            // page.
            activity.tabLayout.getTabAt(position).select();

            // The fragment's type, not the position, chooses the branch, so a reordered tabs
            // config still gets the right toolbar.
            Fragment fragment = activity.pagerAdapter.getFragmentAt(position);

            // The Home page shows the campaign, back and notification actions and hides the sort
            // and layout switch, which belong to Apps.
            if( fragment instanceof HomeFragment){
                activity.searchView.setHint(activity.getString(R.string.url_search_url));
                activity.searchIcon.setVisibility(View.INVISIBLE);
                activity.clearButton.setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.icon_switch).setVisibility(View.GONE);
                activity.findViewById(R.id.action_campaign).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.back_view).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.action_notification).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.text_sort).setVisibility(View.GONE);
                activity.findViewById(R.id.switch_view).setVisibility(View.GONE);

                // The Home, News and Mall pages all log the same event.
                Analytics.logEvent("Browser","Screen_Landing");
                // The box is emptied so text typed on one page does not carry over to the next.
                activity.clearSearchText();
                activity.searchView.setText("");

            }else if( fragment instanceof TopAppsFragment){
                // The only page that shows the sort, the icon switch and the layout switch, and
                // hides campaign and notification.
                activity.searchView.setHint(activity.getString(R.string.url_search_apps));
                activity.searchIcon.setVisibility(View.INVISIBLE);
                activity.clearButton.setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.action_campaign).setVisibility(View.GONE);
                activity.findViewById(R.id.action_notification).setVisibility(View.GONE);
                activity.findViewById(R.id.icon_switch).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.text_sort).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.switch_view).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.back_view).setVisibility(View.GONE);

                Analytics.logEvent("Apps","Screen_Landing");
                activity.clearSearchText();
                activity.searchView.setText("");

            }else if( fragment instanceof QuickServicesFragment){
                activity.searchView.setHint(activity.getString(R.string.url_search_url));
                activity.searchIcon.setVisibility(View.INVISIBLE);
                activity.clearButton.setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.icon_switch).setVisibility(View.GONE);
                activity.findViewById(R.id.action_notification).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.action_campaign).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.text_sort).setVisibility(View.GONE);
                activity.findViewById(R.id.switch_view).setVisibility(View.GONE);
                activity.findViewById(R.id.back_view).setVisibility(View.VISIBLE);
                Analytics.logEvent("Services","Screen_Landing");

                activity.clearSearchText();
                activity.searchView.setText("");
                // Runs after the icons are set, so the search icon hidden above shows on this
                // page.
                activity.showScandidSearch();

            }else if( fragment instanceof NewsFragment){
                // News is set up like Home.
                activity.searchView.setHint(activity.getString(R.string.url_search_url));
                activity.searchIcon.setVisibility(View.INVISIBLE);
                activity.clearButton.setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.icon_switch).setVisibility(View.GONE);
                activity.findViewById(R.id.action_campaign).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.back_view).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.action_notification).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.text_sort).setVisibility(View.GONE);
                activity.findViewById(R.id.switch_view).setVisibility(View.GONE);
                Analytics.logEvent("Browser","Screen_Landing");
                activity.clearSearchText();
                activity.searchView.setText("");

            }else if( fragment instanceof MallFragment){
                // Mall is set up like Home.
                activity.searchView.setHint(activity.getString(R.string.url_search_url));
                activity.searchIcon.setVisibility(View.INVISIBLE);
                activity.clearButton.setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.icon_switch).setVisibility(View.GONE);
                activity.findViewById(R.id.action_campaign).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.back_view).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.action_notification).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.text_sort).setVisibility(View.GONE);
                activity.findViewById(R.id.switch_view).setVisibility(View.GONE);

                Analytics.logEvent("Browser","Screen_Landing");
                activity.clearSearchText();
                activity.searchView.setText("");

            }else{
                // An unknown fragment type sends the pager back to the saved page, and that
                // selection calls this method again for that page.
                activity.selectTab(Integer.valueOf(activity.preferences.getLastTab()));
            }

            // One watcher: the previous selection's is taken off before this one is added.
            activity.searchView.removeTextChangedListener(searchWatcher);
            // The watcher is assigned in the same expression that adds it, so searchWatcher always
            // names the attached one.
            activity.searchView.addTextChangedListener(searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Looked up on every keystroke rather than fixed at selection, so the watcher
                    // follows the page current while typing.
                    Fragment fragment = activity.pagerAdapter.getCurrentFragment();

                    // Empty text shows the voice icon; any text shows the clear button.
                    if (s.length() == 0) {
                        activity.clearButton.setVisibility(View.GONE);
                        activity.voiceIcon.setVisibility(View.VISIBLE);
                    } else {
                        activity.clearButton.setVisibility(View.VISIBLE);
                        activity.voiceIcon.setVisibility(View.GONE);
                    }

                    // Only the Apps page filters as the user types; the other pages wait for
                    // Enter.
                    if (fragment instanceof TopAppsFragment) {
                        String searchText = s.toString();
                        // An empty string (the box cleared) brings back every app.
                        ((TopAppsFragment) fragment).filterApps(searchText);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {



                }
            });

            // A view has one key listener, so this one replaces the previous selection's and needs
            // no removal.
            activity.searchView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Staying false lets other keys, and Enter on pages other than Home and
                    // Services, reach the box as usual.
                    boolean isSearchHandled = false;

                    Fragment fragment = activity.pagerAdapter.getCurrentFragment();

                    if (fragment instanceof QuickServicesFragment) {

                        // Only Enter's key-down acts, so one press runs one search, not two.
                        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                                keyCode == KeyEvent.KEYCODE_ENTER) {
                            activity.hideKeyboard();
                            // On Services, the text goes to the carousel search and not to a tab.
                            activity.performHttpGet(activity.searchView.getText().toString());
                            Analytics.logEvent("Scandid_Search","Services");
                            // Read from the current mode's controller at submit time, not kept
                            // from an earlier page.
                            activity.currentTab = activity.currentTabManager().getCurrentTab();
                            if (activity.currentTab != null) {
                                activity.currentTab.onSearchSubmitted();
                            }

                            isSearchHandled = true;
                        }
                    }else if (fragment instanceof HomeFragment) {


                            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                                    keyCode == KeyEvent.KEYCODE_ENTER) {
                                activity.hideKeyboard();
                                // The search flag is reset before the text loads in the current
                                // tab.
                                activity.preferences.setSearchActive(false);
                                activity.performSearch(activity.searchView.getText().toString());
                                Analytics.logEvent("Scandid_Search","Services");
                                activity.currentTab = activity.currentTabManager().getCurrentTab();
                                if (activity.currentTab != null) {
                                    activity.currentTab.onSearchSubmitted();
                                }

                                isSearchHandled = true;
                            }
                    }

                    // Returning true consumes the Enter press so the box does not also handle it.
                    return isSearchHandled;
                }


            });

        }


        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll empties the box, so a filter typed on the Apps page clears as soon as the
            // user swipes, and the apps list is filtered again with an empty string.
            activity.clearSearchText();
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
            activity.clearSearchText();
        }
    }

    /**
     * A Task with no result, run from onCreate with CookieSettingsCallback attached.
     */
    static final class CookieSettingsTask extends Task<Void> {

        final BrowserMainActivity activity;

        CookieSettingsTask(BrowserMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void execute() {
            super.execute();
        }
    }

    /**
     * Close the tab at the given position.
     */
    static final class CloseTabAction extends BrowserDialog.ActionItem {

        final BrowserMainActivity activity;

        final int position;

        CloseTabAction(BrowserMainActivity activity, int position) {
            super(R.string.close_tab);
            this.activity = activity;
            // Fixed when the dialog opens, while the controller is picked from incognito at click
            // time.
            this.position = position;
        }

        @Override
        public final void performAction() {
            if (activity.incognito) {
                activity.incognitoTabController.closeTab(position);
            } else {
                activity.normalTabController.closeTab(position);
            }
        }
    }

    /**
     * Close other tabs.
     */
    static final class CloseOtherTabsAction extends BrowserDialog.ActionItem {
        final BrowserMainActivity activity;

        CloseOtherTabsAction(BrowserMainActivity activity) {
            super(R.string.close_other_tabs);
            this.activity = activity;
        }

        @Override
        public final void performAction() {
            // Keeps only the current tab of the mode shown.
            if (activity.incognito) {
                activity.incognitoTabController.closeOtherTabs();
            } else {
                activity.normalTabController.closeOtherTabs();
            }
        }
    }

    /**
     * Close all tabs.
     */
    static final class CloseAllTabsAction extends BrowserDialog.ActionItem {

        final BrowserMainActivity activity;

        CloseAllTabsAction(BrowserMainActivity activity) {
            super(R.string.close_all_tabs);
            this.activity = activity;
        }

        @Override
        public final void performAction() {
            // Goes through clearTabs, which uses the mode shown.
            activity.clearTabs();
        }
    }

    /**
     * Resizes the toolbar after a configuration change.
     */
    static final class ToolbarResizer implements Runnable {

        final BrowserMainActivity activity;

        final Configuration configuration;

        ToolbarResizer(BrowserMainActivity activity, Configuration configuration) {
            this.activity = activity;
            this.configuration = configuration;
        }

        @Override
        public final void run() {
            int orientation = configuration.orientation;
            int height = AppUtils.toPixels(2.1314936E09F);
            // The toolbar keeps full width and only its height changes.
            activity.mToolbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            // The minimum height is set as well, so the toolbar is not measured shorter than
            // height.
            activity.mToolbar.setMinimumHeight(height);
            // The offset is read only after the next layout, because mToolbarLayout's height is
            // stale until the new toolbar height is laid out.
            BrowserMainActivity.runOnView(activity.mToolbar, new Runnable() {
                @Override
                public final void run() {
                    activity.setToolbarOffset(activity.mToolbarLayout.getHeight());
                }
            });
            // Starts that layout pass, which makes the offset runnable fire.
            activity.mToolbar.requestLayout();
        }
    }

    /**
     * Apply cookie privacy settings.
     */
    static final class CookieSettingsCallback implements TaskCallback<Void> {

        final BrowserMainActivity activity;

        CookieSettingsCallback(BrowserMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run(TaskCompletion<Void> task) {
            CookieManager instance = CookieManager.getInstance();
            // Before API 21, WebView cookies sync through CookieSyncManager, which must exist in
            // the process; it is created here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(activity);
            }
            // CookieManager is one per process, so this setting covers every WebView of the app,
            // in normal and incognito tabs alike.
            instance.setAcceptCookie(activity.preferences.isAcceptCookies());
            task.complete();
        }
    }
}
