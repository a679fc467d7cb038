package com.lorbevel.browser.activity.QuickAccess.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bs.browser.R;
import com.dorvero.adserver.AdServer;
import com.dorvero.android.ads.network.AdRequester;
import com.google.gson.Gson;
import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AppDataRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest extends BackendTestSupport {
    private BrowserMainActivity activity;
    private MallFragment fragment;

    /** Fetches a Mall category (a flagged Books tile after an unflagged banner) and shows it. */
    private void showMall() throws Exception {
        Files.write(new File(data.getRoot(), "toptabs.json").toPath(), ("["
                + "{\"category\": \"GAMES\", \"is_banner\": 0, \"name\": \"Chess\", \"launch_url\": \"https://games.example/chess\", \"interstitial_ad\": 0},"
                + "{\"category\": \"MALL\", \"is_banner\": 0, \"name\": \"Books\", \"launch_url\": \"https://mall.example/books\", \"interstitial_ad\": 1},"
                + "{\"category\": \"mall\", \"is_banner\": 1, \"name\": \"Offers\", \"launch_url\": \"https://mall.example/offers\", \"interstitial_ad\": 0}]").getBytes());
        activity = Robolectric.setupActivity(BrowserMainActivity.class);
        fragment = (MallFragment) MallFragment.newInstance("MALL");
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();

        fragment.onVersionChanged(new VersionBean.TableVersion(),
                new Gson().fromJson("{ttversion: '1'}", VersionBean.TableVersion.class));
        final AppDataRepository repository = AppDataRepository.getInstance(activity);
        await(() -> repository.getTopTabs().size() == 3);
        server.stop();
        // The host's refreshTopTabs ends here once the pager holds the Mall tabs.
        fragment.reloadTabs();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void changedVersionFetchesBannersThenTilesOfTheCategory() throws Exception {
        showMall();
        assertEquals(0, fragment.adapter.getItemViewType(0));
        assertEquals(1, fragment.adapter.getItemViewType(1));
        View tile = fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Books", ((TextView) tile.findViewById(R.id.home_apps_text)).getText().toString());
        tile.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://mall.example/books", opened.getStringExtra("webview_url"));
    }

    @Test
    public void onlyAFlaggedTileShowsAnInterstitialOverThePageItOpenedAndItsControlClosesIt() throws Exception {
        AdServer ads = new AdServer(new File("stubs/data/ads.json"));
        RuntimeEnvironment.getApplication().getSharedPreferences(AdRequester.PREFERENCES, 0).edit()
                .putString(AdRequester.KEY_AD_SERVER_URL, ads.getUrl()).commit();
        showMall();
        // The unflagged banner asks for none.
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(activity).getNextStartedActivity();
        fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertSame(page, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertEquals(1, ads.countRequests("/ad?adspot=interstitial"));
        // Its own Close control dismisses it.
        ArrayList<View> close = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ads.stop();
    }
}
