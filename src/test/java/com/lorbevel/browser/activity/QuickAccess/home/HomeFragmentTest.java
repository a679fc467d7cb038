package com.lorbevel.browser.activity.QuickAccess.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dorvero.adserver.AdServer;
import com.dorvero.android.ads.network.AdRequester;
import com.google.gson.Gson;
import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewPagerActivity;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends BackendTestSupport {
    private AdServer adServer;
    private AppPreferences preferences;
    private AppDataRepository repository;
    private org.robolectric.android.controller.ActivityController<BrowserMainActivity> controller;
    private BrowserMainActivity activity;
    private HomeFragment fragment;

    @Before
    public void setUp() throws Exception {
        adServer = new AdServer();
        app.getSharedPreferences(AdRequester.PREFERENCES, 0).edit()
                .putString(AdRequester.KEY_AD_SERVER_URL, adServer.getUrl()).commit();
        preferences = AppPreferences.getInstance(app);
        preferences.setAppId(register());
        repository = AppDataRepository.getInstance(app);
    }

    @After
    public void tearDown() {
        if (HomeFragment.refreshTimer != null) HomeFragment.refreshTimer.cancel();
        if (controller != null) controller.pause().stop().destroy();
        adServer.stop();
    }

    /** Registers a device with the backend stand-in and returns its app id. */
    private int register() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + "validateapp").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{}".getBytes("UTF-8"));
        }
        String reply = new String(readAll(connection), "UTF-8");
        return new Gson().fromJson(reply, com.google.gson.JsonObject.class).getAsJsonObject("data").get("id").getAsInt();
    }

    private static byte[] readAll(HttpURLConnection connection) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = connection.getInputStream().read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void setPreference(String key, String value) {
        app.getSharedPreferences("browser_preferences", 0).edit().putString(key, value).commit();
    }

    private static VersionBean.TableVersion version(String hs, String cp) {
        return new Gson().fromJson("{\"hsVersion\":\"" + hs + "\",\"cpVersion\":\"" + cp + "\"}", VersionBean.TableVersion.class);
    }

    /** Starts the main screen and waits until its Home tab shows the home items and the first news page. */
    private void showHome(final int newsCount) throws Exception {
        controller = Robolectric.buildActivity(BrowserMainActivity.class).setup();
        activity = controller.get();
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeFragment) fragment = (HomeFragment) page;
        }
        await(() -> fragment.adapter.quickAccessList != null && fragment.adapter.quickAccessList.size() == 4
                && fragment.adapter.newsList.size() >= newsCount);
    }

    private String newsTitle(int position) {
        return ((NewsAdItemBean) fragment.adapter.items.get(position)).getAsProduct().getTitle();
    }

    private void layout() {
        fragment.recyclerView.measure(0, 0);
        fragment.recyclerView.layout(0, 0, 1080, 20000);
    }

    private void pick(String entry) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(com.bs.browser.R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(entry + " not listed");
    }

    @Test
    public void homeListsStatelessIconsStateRowNewsWithAdsAndAppendsTheNextPageOnce() throws Exception {
        setPreference("news_provider", "np");
        showHome(5);
        List<Object> items = fragment.adapter.items;
        assertEquals("Mail", ((com.lorbevel.browser.beans.HomeAppsBean.QuickAccess) items.get(0)).getTitle());
        assertEquals("Cricket", ((com.lorbevel.browser.beans.HomeAppsBean.QuickAccess) items.get(1)).getTitle());
        assertEquals("Delhi", ((HomeAppsAdapter.StateItem) items.get(2)).text);
        assertEquals("Delhi News", ((HomeAppsAdapter.QuickAccessItem) items.get(3)).quickAccess.getTitle());
        assertEquals("LATEST NEWS", items.get(4));
        assertEquals("Hindi headline 3", newsTitle(7));
        assertEquals(3, ((NewsAdItemBean) items.get(8)).getType());
        assertTrue(items.get(items.size() - 1) instanceof HomeAppsAdapter.LoadingItem);

        layout();
        await(() -> fragment.adapter.items.size() == 14);
        // The end shows again: the page after it is asked for, and its (empty) answer handled.
        layout();
        quiet();
        int sixth = 0;
        for (Object item : fragment.adapter.items) {
            if (item instanceof NewsAdItemBean && ((NewsAdItemBean) item).getType() == 0
                    && "Hindi headline 6".equals(((NewsAdItemBean) item).getAsProduct().getTitle())) sixth++;
        }
        assertEquals(1, sixth);
    }

    @Test
    public void tappingAHomeIconOpensItsWebViewAndLogsIt() throws Exception {
        setPreference("news_provider", "np");
        showHome(5);
        layout();
        ShadowLog.clear();
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("https://mail.example/", started.getStringExtra("webview_url"));
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("Browser_HotSeat: Mail"));
    }

    @Test
    public void aFlaggedHomeIconRequestsAnInterstitialAndAnUnflaggedOneDoesNot() throws Exception {
        setPreference("news_provider", "np");
        showHome(5);
        layout();
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> adServer.countRequests("/ad?adspot=interstitial") > 0);
        assertEquals(1, adServer.countRequests("/ad?adspot=interstitial"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void tappingANewsCardOpensThePagerAtThatStorySkippingAds() throws Exception {
        setPreference("news_provider", "np");
        showHome(5);
        layout();
        fragment.recyclerView.findViewHolderForAdapterPosition(9).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        List<NewsPagerBean> pages = (List<NewsPagerBean>) intent.getBundleExtra("BUNDLE").getSerializable("webview_pager_data");
        int position = intent.getBundleExtra("BUNDLE").getInt("newsPosition");
        assertEquals("Hindi headline 4", pages.get(position).getTitle());
    }

    @Test
    public void pickingAStateSavesItReloadsTheRegionalRowAndPostsIt() throws Exception {
        setPreference("news_provider", "np");
        showHome(5);
        fragment.adapter.showStateDialog();
        pick("Maharashtra");
        await(() -> fragment.adapter.items.get(2) instanceof HomeAppsAdapter.StateItem
                && "Maharashtra".equals(((HomeAppsAdapter.StateItem) fragment.adapter.items.get(2)).text)
                && server.getApp(preferences.getAppId()).has("stateName"));
        assertEquals("Maharashtra", preferences.getSelectedState());
        assertEquals("Mumbai News", ((HomeAppsAdapter.QuickAccessItem) fragment.adapter.items.get(3)).quickAccess.getTitle());
        assertEquals("Maharashtra", server.getApp(preferences.getAppId()).get("stateName").getAsString());
        assertEquals("Mumbai News", new QuickAccessAdapter(activity, null, false).items.get(0).getTitle());
    }

    @Test
    public void pickingALanguageSavesItReloadsTheNewsAndPostsIt() throws Exception {
        setPreference("news_provider", "np");
        showHome(5);
        fragment.adapter.showLanguageDialog();
        pick("English");
        await(() -> server.getApp(preferences.getAppId()).has("languageState")
                && fragment.adapter.newsList.get(0).getAsProduct().getTitle().startsWith("English"));
        assertEquals("English", preferences.getLanguage());
        assertEquals("English", server.getApp(preferences.getAppId()).get("languageState").getAsString());
    }

    @Test
    public void publicVibeNewsComeWithTheDailyTokenInTheChosenLanguage() throws Exception {
        showHome(3);
        assertEquals("Story 1 in language 3", newsTitle(5));
        assertFalse(preferences.getAccessToken().isEmpty());
    }

    @Test
    public void aRefusedTokenIsRetriedUpToFiveAttempts() throws Exception {
        preferences.setLastFetchDate(new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date()));
        preferences.setAccessToken("stale");
        controller = Robolectric.buildActivity(BrowserMainActivity.class).setup();
        activity = controller.get();
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeFragment) fragment = (HomeFragment) page;
        }
        await(() -> fragment.retryCount == 5);
        // The fifth attempt is on its way; once it is answered no sixth one follows.
        quiet();
        assertEquals(5, fragment.retryCount);
        assertTrue(repository.getNews().isEmpty());
    }

    @Test
    public void onlyAChangedHomeVersionRefetchesTheHomeItems() throws Exception {
        setPreference("news_provider", "np");
        showHome(5);
        quiet();
        repository.getHomeQuickAccess().clear();
        fragment.checkVersion(version("1", "1"), version("1", "1"));
        quiet();
        assertTrue(repository.getHomeQuickAccess().isEmpty());
        fragment.checkVersion(version("1", "1"), version("2", "1"));
        await(() -> repository.getHomeQuickAccess().size() == 4);
    }

    @Test
    public void theStateSeeAllPopupLeavesTheHomeFeedItsSpans() throws Exception {
        setPreference("news_provider", "np");
        showHome(5);
        layout();
        fragment.recyclerView.findViewHolderForAdapterPosition(2).itemView
                .findViewById(com.bs.browser.R.id.layout_see_all).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        layout();
        await(() -> fragment.adapter.items.size() == 14);
        android.support.v7.widget.GridLayoutManager.SpanSizeLookup spans =
                ((android.support.v7.widget.GridLayoutManager) fragment.recyclerView.getLayoutManager()).getSpanSizeLookup();
        for (int i = 0; i < 14; i++) assertTrue("row " + i, spans.getSpanSize(i) > 0);
    }
}
