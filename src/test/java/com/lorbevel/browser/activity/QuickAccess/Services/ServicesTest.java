/*
 * Tests the Services tab. It covers the grid made of a campaign pager row and service tiles, the
 * drill-down into subcategories, and the web pages tiles open along with their interstitial
 * extras. It also covers the campaign list screen and search results shown under a banner ad. Each
 * test starts the main activity in setUp. Tests that count ad requests start a local ad server and
 * stop it at the end. Fragments are added with commitNow, so their views exist before data is
 * pushed into them.
 */
package com.lorbevel.browser.activity.QuickAccess.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bs.browser.R;
import com.dorvero.adserver.AdServer;
import com.google.gson.Gson;
import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;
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

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends BackendTestSupport {
    private BrowserMainActivity activity;
    private AppDataRepository repository;

    @Before
    public void setUp() throws Exception {
        repository = AppDataRepository.getInstance(app);
        activity = Robolectric.setupActivity(BrowserMainActivity.class);
        quiet();
    }

    /**
     * A single campaign, Big Sale, linking to the sale page. The same data backs the grid's
     * campaign card and the campaign list screen.
     */
    private static List<CampaignBean.CampaignData> campaigns() {
        return Arrays.asList(new Gson().fromJson("[{\"title\":\"Big Sale\",\"redirectURL\":\"https://sale.example/\",\"iad_start\":0,\"launch_intent\":1}]",
                CampaignBean.CampaignData[].class));
    }

    private static VersionBean.TableVersion version(String qs) {
        // Builds a TableVersion from lenient JSON with unquoted keys and single quotes, which
        // Gson's fromJson accepts. Only the qs and cm versions are set.
        return new Gson().fromJson("{qsVersion: '" + qs + "', cmVersion: '1'}", VersionBean.TableVersion.class);
    }

    private QuickServicesFragment servicesWithTiles() throws Exception {
        QuickServicesFragment fragment = new QuickServicesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Campaigns are shown first, and a qs version going from 0 to 1 loads the tiles. Three
        // items means the campaign pager row plus two tiles.
        fragment.showCampaigns(campaigns(), null);
        fragment.onVersionChecked(version("0"), version("1"));
        await(() -> fragment.adapter.getItemCount() == 3);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private <T> T shown() {
        // Unchecked cast of whatever is in the fragment container. It gives null when nothing is
        // shown, which one test asserts after a subcategory is picked.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static boolean logged(String line) {
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(item -> item.msg.equals(line));
    }

    private RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Idles the main looper first so pending layout has bound the row. Without that,
        // findViewHolderForAdapterPosition can return null.
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void newServicesVersionFillsTheGridWhoseCampaignCardAndTilesOpenTheirPagesAndCarouselsStopTheSpinner() throws Exception {
        AdServer ads = startAds();
        QuickServicesFragment fragment = servicesWithTiles();
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) fragment.recyclerView.getLayoutManager()).getSpanSizeLookup();
        // The campaign pager row spans all three grid columns, while each tile takes one.
        assertEquals(3, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));

        ((QuickServicesAdapter.QuickPagerHolder) row(fragment.recyclerView, 0)).pager.getChildAt(0).performClick();
        // The campaign card opens a web view with the campaign's URL and title as extras and logs
        // the title under Campaigns.
        Intent campaign = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://sale.example/", campaign.getStringExtra("webview_url"));
        assertEquals("Big Sale", campaign.getStringExtra("webview_title"));
        assertTrue(logged("Campaigns: Big Sale"));

        // The subcategories of category 10 load in the background, so the test waits for both
        // before tapping the Travel tile.
        await(() -> AppDataRepository.loadSubcategories(activity, 10).size() == 2);
        row(fragment.recyclerView, 1).itemView.performClick();
        assertTrue(logged("Services_Grid: Travel"));
        ShadowLooper.idleMainLooper();
        SubcategoryFragment subcategories = shown();
        assertEquals(4, subcategories.adapter.getItemCount());
        row(subcategories.recyclerView, 1).itemView.performClick();
        // Picking a subcategory loads its link in the current browser tab. It also removes the
        // subcategory fragment, which leaves the container empty after the looper idles.
        assertEquals("https://trains.example/", shadowOf(activity.currentTabManager().getCurrentTab().webView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        assertNull(shown());
        assertTrue(logged("Services_SubCategories: Trains"));

        row(fragment.recyclerView, 2).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://recharge.example/", web.getStringExtra("webview_url"));
        // The flagged tile shows the start interstitial itself: the page asks only for the one on close.
        assertFalse(web.getBooleanExtra("webview_start_ad", true));
        assertTrue(web.getBooleanExtra("webview_close_ad", false));
        // Exactly one interstitial request must reach the ad server for this tile.
        await(() -> ads.countRequests("/ad?adspot=interstitial") == 1);

        // The spinner is turned on first, so the test can see the carousel delivery from
        // showCampaigns turn it off.
        fragment.swipeRefresh.setRefreshing(true);
        fragment.showCampaigns(null, Arrays.asList(new Gson().fromJson("[{\"title\":\"Deal of the day\",\"redirectURL\":\"https://deal.example/\",\"type\":\"All\"},"
                + "{\"title\":\"Headphones\",\"redirectURL\":\"https://deal.example/hp\",\"type\":\"Electronics\"}]", ScandidBean.CarouselList[].class)));
        assertFalse(fragment.swipeRefresh.isRefreshing());
        QuickServicesPagerAdapter pages = (QuickServicesPagerAdapter) ((QuickServicesAdapter.QuickPagerHolder) row(fragment.recyclerView, 0)).pager.getAdapter();
        // Of the two carousel entries, only Deal of the day (type All) becomes a page, followed by
        // an ad marker. The Electronics entry does not appear in this pager.
        assertEquals(2, pages.getCount());
        assertEquals("Deal of the day", ((ScandidBean.CarouselList) pages.items.get(0)).getTitle());
        assertTrue(pages.items.get(1) instanceof QuickServicesPagerAdapter.AdMarker);
        ads.stop();
    }

    @Test
    public void campaignIconOpensTheCampaignListWhoseRowsOpenTheirLinks() throws Exception {
        // Home content type 0 is set and one campaign is stored. That campaign must be readable
        // before the toolbar action is clicked.
        AppPreferences.getInstance(app).setHomeContentType(0);
        repository.saveCampaigns(activity, campaigns());
        await(() -> !repository.loadCampaigns(activity).isEmpty());
        activity.findViewById(R.id.action_campaign).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), intent.getComponent().getClassName());

        // The list screen is built from the intent the click produced. With one stored campaign,
        // its adapter reports two items.
        CampaignActivity campaignList = Robolectric.buildActivity(CampaignActivity.class, intent).setup().get();
        assertEquals(2, campaignList.adapter.getItemCount());
        row(campaignList.recyclerView, 0).itemView.performClick();
        Intent web = shadowOf(campaignList).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://sale.example/", web.getStringExtra("webview_url"));
    }

    @Test
    public void servicesSearchListsTheBackendsCardsForTheTextUnderABannerAndACardOpensItsLink() throws Exception {
        AdServer ads = startAds();
        // Starts a Services search for headphones directly on the activity, and its results appear
        // in the fragment container.
        activity.performHttpGet("headphones");
        await(() -> shown() != null);
        ScandidFragment found = shown();
        // Two cards come back and one banner request is made. Tapping the first card opens the
        // Headphones link and logs it as Services_SeeAll.
        assertEquals(2, found.adapter.getItemCount());
        await(() -> ads.countRequests("/ad?adspot=banner") == 1);
        row(found.recyclerView, 0).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://deal.example/hp", web.getStringExtra("webview_url"));
        assertTrue(logged("Services_SeeAll: Headphones"));
        ads.stop();
    }
}
