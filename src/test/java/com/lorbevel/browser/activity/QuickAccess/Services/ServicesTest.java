package com.lorbevel.browser.activity.QuickAccess.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bs.browser.R;
import com.dorvero.adserver.AdServer;
import com.dorvero.android.ads.network.AdRequester;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;
import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends BackendTestSupport {
    private BrowserMainActivity activity;
    private AppDataRepository repository;

    @Before
    public void setUp() throws Exception {
        repository = AppDataRepository.getInstance(app);
        activity = Robolectric.setupActivity(BrowserMainActivity.class);
        // The start's own sync (which clears the cache it replaces) is over before a test stores data.
        quiet();
    }

    private <T extends Fragment> T show(T fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static List<CampaignBean.CampaignData> campaigns() {
        return new Gson().fromJson("[{\"title\":\"Big Sale\",\"redirectURL\":\"https://sale.example/\",\"iad_start\":0,\"launch_intent\":1}]",
                new TypeToken<List<CampaignBean.CampaignData>>() {}.getType());
    }

    private static List<ScandidBean.CarouselList> carousel() {
        return new Gson().fromJson("[{\"title\":\"Deal of the day\",\"redirectURL\":\"https://deal.example/\",\"type\":\"All\"},"
                + "{\"title\":\"Headphones\",\"redirectURL\":\"https://deal.example/hp\",\"type\":\"Electronics\"}]",
                new TypeToken<List<ScandidBean.CarouselList>>() {}.getType());
    }

    private static VersionBean.TableVersion version(String qs) {
        return new Gson().fromJson("{\"qsVersion\":\"" + qs + "\",\"cmVersion\":\"1\"}", VersionBean.TableVersion.class);
    }

    /** The Services tab with the backend's two tiles under the campaign row. */
    private QuickServicesFragment servicesWithTiles() throws Exception {
        final QuickServicesFragment fragment = show(new QuickServicesFragment());
        fragment.showCampaigns(campaigns(), null);
        fragment.onVersionChecked(version("0"), version("1"));
        await(() -> fragment.adapter.getItemCount() == 3);
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void newServicesVersionFillsTheGridAndCampaignsStopTheSpinner() throws Exception {
        QuickServicesFragment fragment = servicesWithTiles();
        GridLayoutManager grid = (GridLayoutManager) fragment.recyclerView.getLayoutManager();
        assertEquals(3, grid.getSpanCount());
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        QuickServicesAdapter.QuickAccessHolder tile = (QuickServicesAdapter.QuickAccessHolder) fragment.recyclerView.findViewHolderForAdapterPosition(2);
        assertEquals("Recharge", tile.titleView.getText().toString());

        fragment.swipeRefresh.setRefreshing(true);
        fragment.showCampaigns(null, carousel());
        assertFalse(fragment.swipeRefresh.isRefreshing());
        ShadowLooper.idleMainLooper();
        QuickServicesAdapter.QuickPagerHolder row = (QuickServicesAdapter.QuickPagerHolder) fragment.recyclerView.findViewHolderForAdapterPosition(0);
        // The "All" card and the ad page.
        QuickServicesPagerAdapter pages = (QuickServicesPagerAdapter) row.pager.getAdapter();
        assertTrue(AdManager.isAdAvailable());
        assertEquals(2, pages.getCount());
        assertEquals("Deal of the day", ((ScandidBean.CarouselList) pages.items.get(0)).getTitle());
        assertTrue(pages.items.get(1) instanceof QuickServicesPagerAdapter.AdMarker);
    }

    private static boolean logged(String line) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.equals(line)) {
                return true;
            }
        }
        return false;
    }

    private View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void categoryTileOpensItsSubcategoriesAndOtherTilesTheirLink() throws Exception {
        QuickServicesFragment fragment = servicesWithTiles();
        await(() -> AppDataRepository.loadSubcategories(activity, 10).size() == 2);
        row(fragment.recyclerView, 1).performClick();
        assertTrue(logged("Services_Grid: Travel"));
        ShadowLooper.idleMainLooper();
        SubcategoryFragment subcategories = (SubcategoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Header image, Trains, Flights and the ad row.
        assertEquals(4, subcategories.adapter.getItemCount());
        row(subcategories.recyclerView, 1).performClick();
        assertEquals("https://trains.example/", shadowOf(activity.currentTabManager().getCurrentTab().webView).getLastLoadedUrl());
        // The list closes, so the tab with the page shows.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertTrue(logged("Services_SubCategories: Trains"));

        row(fragment.recyclerView, 2).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://recharge.example/", web.getStringExtra("webview_url"));
    }

    @Test
    public void campaignCardOpensTheCampaign() throws Exception {
        QuickServicesFragment fragment = servicesWithTiles();
        QuickServicesAdapter.QuickPagerHolder row = (QuickServicesAdapter.QuickPagerHolder) fragment.recyclerView.findViewHolderForAdapterPosition(0);
        row.pager.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://sale.example/", web.getStringExtra("webview_url"));
        assertEquals("Big Sale", web.getStringExtra("webview_title"));
        assertTrue(logged("Campaigns: Big Sale"));
    }

    @Test
    public void campaignIconOpensTheCampaignListWhoseRowsOpenTheirLinks() throws Exception {
        // The synced config shows carousels (scandid_carousel 1); this test takes the campaign list.
        AppPreferences.getInstance(app).setHomeContentType(0);
        repository.saveCampaigns(activity, campaigns());
        await(() -> !repository.loadCampaigns(activity).isEmpty());
        activity.findViewById(R.id.action_campaign).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), intent.getComponent().getClassName());

        CampaignActivity campaignList = Robolectric.buildActivity(CampaignActivity.class, intent).setup().get();
        // The campaign and its ad row.
        assertEquals(2, campaignList.adapter.getItemCount());
        row(campaignList.recyclerView, 0).performClick();
        Intent web = shadowOf(campaignList).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://sale.example/", web.getStringExtra("webview_url"));
    }

    @Test
    public void servicesSearchListsTheBackendsCardsForTheTextUnderABannerAndACardOpensItsLink() throws Exception {
        AdServer ads = new AdServer(new File("stubs/data/ads.json"));
        app.getSharedPreferences(AdRequester.PREFERENCES, 0).edit().putString(AdRequester.KEY_AD_SERVER_URL, ads.getUrl()).commit();
        activity.performHttpGet("headphones");
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        ScandidFragment found = (ScandidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The one card whose title holds the text, with the ad row after it.
        assertEquals(2, found.adapter.getItemCount());
        await(() -> ads.countRequests("/ad?adspot=banner") == 1);
        row(found.recyclerView, 0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://deal.example/hp", web.getStringExtra("webview_url"));
        assertTrue(logged("Services_SeeAll: Headphones"));

        activity.onBackPressed();
        activity.performHttpGet("zzz");
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        assertEquals(0, ((ScandidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).adapter.getItemCount());
        ads.stop();
    }
}
