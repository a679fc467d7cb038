/*
 * Feeds the backend a top-tab list, opens the main screen, takes the Mall page at pager position 3
 * and reports a changed top-tab version to it, then waits for its tiles. The tests click those
 * tiles and check the started page, rebuild the page from its class and arguments, and, with the
 * ad server running, check that only the flagged tile brings up an interstitial.
 */
package com.lorbevel.browser.activity.QuickAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bs.browser.R;
import com.dorvero.adserver.AdServer;
import com.google.gson.Gson;
import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;
import com.lorbevel.browser.activity.QuickAccess.mall.MallFragment;
import com.lorbevel.browser.beans.VersionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The Mall page the pager holds: new top tabs reach it through the host, and its tiles open their pages. */
@RunWith(RobolectricTestRunner.class)
public class MallPageTest extends BackendTestSupport {

    /** The Mall page the pager holds, once new top tabs are fetched: a flagged Books tile after an unflagged banner. */
    private RecyclerView showMall() throws Exception {
        // Of the three entries only the two mall ones become tiles, and their categories are
        // matched in either case: MALL for Books and mall for the Offers banner.
        Files.write(new File(data.getRoot(), "toptabs.json").toPath(), ("["
                + "{\"category\": \"GAMES\", \"is_banner\": 0, \"name\": \"Chess\", \"launch_url\": \"https://games.example/chess\", \"interstitial_ad\": 0},"
                + "{\"category\": \"MALL\", \"is_banner\": 0, \"name\": \"Books\", \"launch_url\": \"https://mall.example/books\", \"interstitial_ad\": 1},"
                + "{\"category\": \"mall\", \"is_banner\": 1, \"name\": \"Offers\", \"launch_url\": \"https://mall.example/offers\", \"interstitial_ad\": 0}]").getBytes());
        // The pages have all reported long ago.
        QuickAccessPagerAdapter.refreshCount = 100;
        BrowserMainActivity activity = Robolectric.setupActivity(BrowserMainActivity.class);
        // The pager's fourth page, at index 3, is the Mall page.
        MallFragment mall = (MallFragment) ((QuickAccessPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getFragmentAt(3);
        RecyclerView tiles = mall.getView().findViewById(R.id.recyclerview_mall);
        // The version moves from an empty table version to ttversion 1, and that change starts the
        // refresh; Gson reads the unquoted key and single-quoted value leniently.
        mall.onVersionChanged(new VersionBean.TableVersion(), new Gson().fromJson("{ttversion: '1'}", VersionBean.TableVersion.class));
        // The host's refreshTopTabs shows them there.
        await(() -> tiles.getAdapter().getItemCount() == 2);
        // Idling lets the RecyclerView lay out its holders, which findViewHolderForAdapterPosition
        // needs.
        ShadowLooper.idleMainLooper();
        return tiles;
    }

    @Test
    public void newTopTabsReachTheMallPageThePagerHoldsWhoseTileOpensItsPage() throws Exception {
        RecyclerView tiles = showMall();
        // The banner, last in the file, comes first with view type 0; the Books tile follows with
        // type 1.
        assertEquals(0, tiles.getAdapter().getItemViewType(0));
        assertEquals(1, tiles.getAdapter().getItemViewType(1));
        View tile = tiles.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Books", ((TextView) tile.findViewById(R.id.home_apps_text)).getText().toString());
        tile.performClick();
        // The page is started through the application context, so the application's shadow records
        // it, not the activity's.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://mall.example/books", opened.getStringExtra("webview_url"));

        // The system makes the page again from its class and arguments alone.
        BrowserMainActivity activity = (BrowserMainActivity) tiles.getContext();
        Fragment mall = ((QuickAccessPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getFragmentAt(3);
        // The fragment is made from its class name and arguments only; the count of 2 shows the
        // tiles come back without the host's refresh call.
        Fragment restored = Fragment.instantiate(activity, MallFragment.class.getName(), mall.getArguments());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, restored).commitNow();
        assertEquals(2, ((RecyclerView) restored.getView().findViewById(R.id.recyclerview_mall)).getAdapter().getItemCount());
    }

    @Test
    public void onlyAFlaggedMallTileShowsAnInterstitialOverThePageItOpenedAndItsControlClosesIt() throws Exception {
        // The ad server is started before the main screen so the SDK already points at it.
        AdServer ads = startAds();
        RecyclerView tiles = showMall();
        // The unflagged banner asks for none.
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The banner's started page is taken off the queue so the next one read is the Books
        // tile's.
        shadowOf(app).getNextStartedActivity();
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The interstitial is expected over this page, so the page activity is built from the
        // started intent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's base context is the opened page, not the main screen.
        assertSame(page, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // A single interstitial request in all shows the banner click asked for none.
        assertEquals(1, ads.countRequests("/ad?adspot=interstitial"));
        // Its own Close control dismisses it.
        ArrayList<View> close = new ArrayList<>();
        // The close control is found by its text in the dialog's window and the first match is
        // clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ads.stop();
    }
}
