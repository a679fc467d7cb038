/*
 * Tests the Home page. It covers the quick-access icons, the state row, the news list with ad
 * slots and appending the next news page. It also covers what taps open, choosing and uploading a
 * state or language, the two news providers with the daily access token and its retries, and
 * refetching driven by the version. Setup points the ad library at a local ad server through its
 * shared preferences and registers the app before any activity starts. Each test then builds the
 * main activity and takes its HomeFragment. Teardown cancels the static refresh timer, tears down
 * the activity and stops the ad server.
 */
package com.lorbevel.browser.activity.QuickAccess.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.widget.TextView;

import com.bs.browser.R;
import com.dorvero.adserver.AdServer;
import com.dorvero.android.ads.network.AdRequester;
import com.google.gson.Gson;
import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewPagerActivity;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import com.lorbevel.browser.activity.QuickAccess.QuickAccessManager;
import com.lorbevel.browser.beans.HomeAppsBean;
import com.lorbevel.browser.beans.NewsAdItemBean;
import com.lorbevel.browser.beans.NewsPagerBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.preferences.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends BackendTestSupport {
    private AdServer adServer;
    private AppPreferences preferences;
    private AppDataRepository repository;
    private ActivityController<BrowserMainActivity> controller;
    private BrowserMainActivity activity;
    private HomeFragment fragment;

    @Before
    public void setUp() throws Exception {
        adServer = new AdServer();
        // The ad server URL is written synchronously with commit, so ad requests made during the
        // test go to the local server whose counts are asserted.
        app.getSharedPreferences(AdRequester.PREFERENCES, 0).edit()
                .putString(AdRequester.KEY_AD_SERVER_URL, adServer.getUrl()).commit();
        preferences = AppPreferences.getInstance(app);
        QuickAccessManager.getInstance(app).validateApplication();
        // Several tests read this app's record from the server by app id, so registration is
        // awaited here.
        await(() -> preferences.getAppId() != 0);
        repository = AppDataRepository.getInstance(app);
    }

    @After
    public void tearDown() {
        // refreshTimer is a static field and outlives the fragment, so it is cancelled explicitly
        // when set.
        if (HomeFragment.refreshTimer != null) HomeFragment.refreshTimer.cancel();
        if (controller != null) controller.pause().stop().destroy();
        adServer.stop();
    }

    private void showNewsPointHome() throws Exception {
        // The np provider is chosen by writing the browser preferences file directly. showHome(5)
        // then waits for at least five news items.
        app.getSharedPreferences("browser_preferences", 0).edit().putString("news_provider", "np").commit();
        showHome(5);
    }

    private static VersionBean.TableVersion version(String hs) {
        // Same lenient Gson form as elsewhere, setting only the hs and cp versions.
        return new Gson().fromJson("{hsVersion: '" + hs + "', cpVersion: '1'}", VersionBean.TableVersion.class);
    }

    private void start() {
        controller = Robolectric.buildActivity(BrowserMainActivity.class).setup();
        activity = controller.get();
        // Takes the HomeFragment from the activity's fragments. If none is present, fragment stays
        // null in a fresh test instance.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeFragment) fragment = (HomeFragment) page;
        }
    }

    private void showHome(int newsCount) throws Exception {
        start();
        // Four quick-access entries plus the requested number of news items mark a fully loaded
        // home list.
        await(() -> fragment.adapter.quickAccessList != null && fragment.adapter.quickAccessList.size() == 4
                && fragment.adapter.newsList.size() >= newsCount);
    }

    private String newsTitle(int position) {
        // Reads the item at a position as a news entry, so a position holding any other item type
        // throws ClassCastException.
        return ((NewsAdItemBean) fragment.adapter.items.get(position)).getNewsData().getTitle();
    }

    private void layout() {
        // A 1080 by 20000 pixel layout makes every row visible, so
        // findViewHolderForAdapterPosition finds holders far down the list.
        fragment.recyclerView.measure(0, 0);
        fragment.recyclerView.layout(0, 0, 1080, 20000);
    }

    @Test
    public void homeListsStatelessIconsStateRowNewsWithAdsAndAppendsTheNextPageOnceUnderTheSeeAllPopup() throws Exception {
        showNewsPointHome();
        List<Object> items = fragment.adapter.items;
        // Order: icons, the state row with its text, that state's quick-access item, the LATEST
        // NEWS header, news with type-3 ad entries mixed in, and a loading item last.
        assertEquals("Cricket", ((HomeAppsBean.QuickAccess) items.get(1)).getTitle());
        assertEquals("Delhi", ((HomeAppsAdapter.StateItem) items.get(2)).text);
        assertEquals("Delhi News", ((HomeAppsAdapter.QuickAccessItem) items.get(3)).quickAccess.getTitle());
        assertEquals("LATEST NEWS", items.get(4));
        assertEquals("Hindi headline 3", newsTitle(7));
        assertEquals(3, ((NewsAdItemBean) items.get(8)).getType());
        assertTrue(items.get(items.size() - 1) instanceof HomeAppsAdapter.LoadingItem);

        layout();
        // The stand-in's stories are from January 2025, whole days old.
        TextView age = fragment.recyclerView.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.card_publishDate);
        // The age label must read "- N days" for stories at least a day old, and the label text is
        // used as the failure message.
        assertTrue(age.getText().toString(), age.getText().toString().matches("- \\d+ days"));
        // Tapping see-all on the state row opens a popup. The next news page is appended behind
        // it, bringing the list to 14 items.
        fragment.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_see_all).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        layout();
        await(() -> fragment.adapter.items.size() == 14);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) fragment.recyclerView.getLayoutManager()).getSpanSizeLookup();
        // After the append, every one of the 14 positions must still get a positive span size.
        for (int i = 0; i < 14; i++) assertTrue(spans.getSpanSize(i) > 0);
        layout();
        quiet();
        // Headline 6 must appear exactly once, so the repeated layouts did not append the same
        // page twice.
        assertEquals(1, fragment.adapter.items.stream().filter(item -> item instanceof NewsAdItemBean && ((NewsAdItemBean) item).getType() == 0
                && "Hindi headline 6".equals(((NewsAdItemBean) item).getNewsData().getTitle())).count());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void tappingAHomeIconOpensItsWebViewOnlyAFlaggedOneAnInterstitialAndANewsCardThePagerAtThatStory() throws Exception {
        showNewsPointHome();
        layout();
        // The first icon opens a web view and logs a HotSeat event. The second, flagged icon
        // requests exactly one interstitial.
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://mail.example/", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("Browser_HotSeat: Mail")));
        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> adServer.countRequests("/ad?adspot=interstitial") > 0);
        assertEquals(1, adServer.countRequests("/ad?adspot=interstitial"));

        layout();
        // Position 9 is a news card. Other activities may have started first, so the loop skips
        // intents until the pager one.
        fragment.recyclerView.findViewHolderForAdapterPosition(9).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (!WebViewPagerActivity.class.getName().equals(intent.getComponent().getClassName())) intent = shadowOf(activity).getNextStartedActivity();
        // The pager receives all stories in a bundle along with the tapped story's index, which
        // must point at headline 4.
        List<NewsPagerBean> pages = (List<NewsPagerBean>) intent.getBundleExtra("BUNDLE").getSerializable("webview_pager_data");
        int position = intent.getBundleExtra("BUNDLE").getInt("newsPosition");
        assertEquals("Hindi headline 4", pages.get(position).getTitle());
    }

    @Test
    public void pickingAStateOrLanguageSavesItReloadsItsRowsAndPostsIt() throws Exception {
        showNewsPointHome();
        fragment.adapter.showStateDialog();
        pick("Maharashtra");
        // The wait covers both the state row text and the server record gaining stateName, because
        // both update asynchronously.
        await(() -> fragment.adapter.items.get(2) instanceof HomeAppsAdapter.StateItem
                && "Maharashtra".equals(((HomeAppsAdapter.StateItem) fragment.adapter.items.get(2)).text)
                && server.getApp(preferences.getAppId()).has("stateName"));
        assertEquals("Maharashtra", preferences.getSelectedState());
        assertEquals("Mumbai News", ((HomeAppsAdapter.QuickAccessItem) fragment.adapter.items.get(3)).quickAccess.getTitle());
        assertEquals("Maharashtra", server.getApp(preferences.getAppId()).get("stateName").getAsString());
        // A newly built QuickAccessAdapter also lists Mumbai News first, so the state choice is
        // stored beyond this fragment.
        assertEquals("Mumbai News", new QuickAccessAdapter(activity, null, false).items.get(0).getTitle());

        fragment.adapter.showLanguageDialog();
        pick("English");
        // Choosing English refetches the news, whose first title then starts with English, and
        // posts the language to the server.
        await(() -> server.getApp(preferences.getAppId()).has("languageState")
                && fragment.adapter.newsList.get(0).getNewsData().getTitle().startsWith("English"));
        assertEquals("English", preferences.getLanguage());
        assertEquals("English", server.getApp(preferences.getAppId()).get("languageState").getAsString());
    }

    @Test
    public void publicVibeNewsComeWithTheDailyTokenInTheChosenLanguage() throws Exception {
        // Without the np provider setting, news comes with a daily access token, which must be
        // stored non-empty.
        showHome(3);
        assertEquals("Story 1 in language 3", newsTitle(5));
        assertFalse(preferences.getAccessToken().isEmpty());
    }

    @Test
    public void aRefusedTokenIsRetriedUpToFiveAttempts() throws Exception {
        // Today's date is written as dd-MM-yyyy, so the stale token counts as current and is used.
        // It is refused, and retries stop at five.
        preferences.setLastFetchDate(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        preferences.setAccessToken("stale");
        start();
        await(() -> fragment.retryCount == 5);
        quiet();
        assertEquals(5, fragment.retryCount);
        // After the last retry no news has been stored.
        assertTrue(repository.getNews().isEmpty());
    }

    @Test
    public void aRefusedDailyTokenIsAskedForAgainAndAFailedRefreshStopsTheSpinner() throws Exception {
        // A changed news secret key in server.json gets the daily token refused. The last fetch
        // date is then cleared to an empty string, so the token is asked for again.
        Files.write(new File(data.getRoot(), "server.json").toPath(), "{serverVersion: 3, newsSecretKey: 'other'}".getBytes());
        start();
        quiet();
        assertEquals("", preferences.getLastFetchDate());

        app.getSharedPreferences("browser_preferences", 0).edit().putString("news_provider", "np").commit();
        // With the server stopped, a forced news load fails, and that failure must still turn off
        // the swipe spinner.
        server.stop();
        fragment.swipeRefresh.setRefreshing(true);
        fragment.loadNews(false, true);
        await(() -> !fragment.swipeRefresh.isRefreshing());
    }

    @Test
    public void onlyAChangedHomeVersionRefetchesTheHomeItems() throws Exception {
        showNewsPointHome();
        quiet();
        // Equal hs versions leave the cleared list empty, while hs moving from 1 to 2 refetches
        // all four home items.
        repository.getHomeQuickAccess().clear();
        fragment.checkVersion(version("1"), version("1"));
        quiet();
        assertTrue(repository.getHomeQuickAccess().isEmpty());
        fragment.checkVersion(version("1"), version("2"));
        await(() -> repository.getHomeQuickAccess().size() == 4);
    }
}
