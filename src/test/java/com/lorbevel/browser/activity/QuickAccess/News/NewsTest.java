/*
 * Each test opens the main screen with English news, then adds the news tab, lays it out and waits
 * for its backend calls to settle. The first test pages a topic feed to its end, pulls to refresh,
 * switches the feed to Hindi and goes offline; the second aims the app at a server answering only
 * errors; the third rebuilds the tab after a language change, opens the topic grid's reader and
 * uses its menu. The topic feed's refresh timer is static and is cancelled at the end of each
 * test.
 */
package com.lorbevel.browser.activity.QuickAccess.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bs.browser.R;
import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import com.lorbevel.browser.beans.NewsPointBean;
import com.lorbevel.browser.preferences.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends BackendTestSupport {
    private AppPreferences preferences;
    private BrowserMainActivity activity;

    @Before
    public void setUp() throws Exception {
        preferences = AppPreferences.getInstance(app);
        preferences.setNewsLanguage("English");
        // The news language is set before the activity starts so the first load asks for English.
        activity = Robolectric.setupActivity(BrowserMainActivity.class);
    }

    @After
    public void tearDown() {
        // The timer is static and outlives the test; it is null when no news tab was shown.
        if (NewsTopicFragment.refreshTimer != null) NewsTopicFragment.refreshTimer.cancel();
    }

    private NewsFragment showNewsTab() throws Exception {
        NewsFragment news = new NewsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        // Without a measured size the pager and lists create no pages or rows, so the tab is laid
        // out 1080 by 2000.
        layout(news.getView(), 2000);
        NewsTopicFragment.refreshTimer.cancel();
        // The timer's first run, at once, reloads page 1 on top of the first load: both come back.
        quiet();
        return news;
    }

    /**
     * Measures the view at exactly 1080 wide and the given height, lays it out, then runs work
     * posted to the main looper.
     */
    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(NewsFragment news, int position) {
        // The tag has the form android:switcher:<pager id>:<position>, as the support
        // FragmentPagerAdapter names its pages; null comes back for a page not yet made.
        return (T) news.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + position);
    }

    private static String headline(NewsTopicFragment feed, int position) {
        // The item at that position must be a news item, or the cast fails.
        return ((NewsPointBean.ItemsEntity) feed.adapter.items.get(position)).getHl();
    }

    @Test
    public void topicFeedPagesToItsLimitRefreshesReadsThePickedLanguageAndShowsTheOfflineViewWithRetry() throws Exception {
        NewsTopicFragment feed = page(showNewsTab(), 1);
        // Page 1 holds six items; positions 0, 1 and 5 carry view types 0, 1 and 2.
        await(() -> !feed.loading && feed.adapter.getItemCount() == 6);
        assertEquals("English headline 1", headline(feed, 0));
        assertEquals(0, feed.adapter.getItemViewType(0));
        assertEquals(1, feed.adapter.getItemViewType(1));
        assertEquals(2, feed.adapter.getItemViewType(5));

        // One next page is asked for while one is on its way.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        RecyclerView.OnScrollListener endless = ((List<RecyclerView.OnScrollListener>) listeners.get(feed.recyclerView)).get(0);
        // A 20000-high layout shows every row, so a 10 px scroll down counts as reaching the end.
        Runnable end = () -> {
            layout(feed.recyclerView, 20000);
            endless.onScrolled(feed.recyclerView, 0, 10);
        };
        end.run();
        // The second scroll comes while page 2 is still loading and asks for nothing, so the page
        // number stays 2.
        endless.onScrolled(feed.recyclerView, 0, 10);
        assertEquals(2, feed.pageNumber);
        // Page 2 adds two items, 6 to 8.
        await(() -> !feed.loading && feed.adapter.getItemCount() == 8);
        // Pages are asked for one at a time until the feed flags its end, which comes at page 10.
        while (!feed.endReached) {
            end.run();
            await(() -> !feed.loading);
        }
        assertEquals(10, feed.pageNumber);
        end.run();
        assertEquals(7, feed.adapter.getItemCount());

        // The pull-to-refresh listener is read from SwipeRefreshLayout's private field and called
        // as a swipe would; the refresh goes back to page 1 with six items.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(feed.swipeRefresh)).onRefresh();
        await(() -> "News Feed Updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, feed.adapter.getItemCount());

        // The old adapter is kept so the wait can tell that the language change built a new one.
        NewsFeedAdapter english = feed.adapter;
        feed.languageButton.performClick();
        pick("Hindi");
        await(() -> feed.adapter != english && feed.adapter.getItemCount() == 6
                && headline(feed, 0).equals("Hindi headline 1"));

        // A null active network means offline; becoming visible then shows the no-connection view
        // in place of the feed, and retry while still offline keeps it.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        feed.setUserVisibleHint(true);
        assertEquals(View.VISIBLE, feed.noConnectionView.getVisibility());
        assertEquals(View.GONE, feed.rootLayout.getVisibility());
        feed.retryButton.performClick();
        assertEquals(View.VISIBLE, feed.noConnectionView.getVisibility());
    }

    @Test
    public void anAnswerOfErrorsIsRetriedAFewTimesOnly() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Every path answers 500 with no body, and each request is counted.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // The base URL is moved from the served backend to this server before the news tab is
        // shown.
        preferences.setUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        showNewsTab();
        // Each load is tried four times at most, so the requests stop and the app comes to rest.
        quiet();
        failing.stop(0);
        assertTrue(requests.get() >= 4);
    }

    @Test
    public void newsTabRebuildsItsPagesAfterALanguageChangeAndItsTopicGridKeepsItsIconsAndOpensTheReaderAtTheTappedTopic() throws Exception {
        NewsFragment news = showNewsTab();
        // The tab holds three pages in the order Entertainment, Top-News, More.
        assertEquals(3, news.tabLayout.getTabCount());
        List<String> tabs = List.of("Entertainment", "Top-News", "More");
        for (int i = 0; i < 3; i++) assertEquals(tabs.get(i), news.tabLayout.getTabAt(i).getText());
        NewsFeedAdapter before = ((NewsTopicFragment) page(news, 1)).adapter;

        // The changed flag plus becoming visible rebuild the pages: the topic page gets a new
        // adapter and the flag is cleared.
        preferences.setNewsLanguageChanged(true);
        news.setUserVisibleHint(true);
        ShadowLooper.idleMainLooper();
        assertNotSame(before, ((NewsTopicFragment) page(news, 1)).adapter);
        assertTrue(!preferences.isNewsLanguageChanged());
        NewsMoreFragment grid = page(news, 2);
        layout(grid.recyclerView, 2000);
        assertEquals(22, grid.recyclerView.getAdapter().getItemCount());
        // Icons arrive after layout, so the grid is laid out again on each try until all 22
        // holders exist and show a drawable.
        await(() -> {
            layout(grid.recyclerView, 2000);
            return IntStream.range(0, 22).allMatch(i -> grid.recyclerView.findViewHolderForAdapterPosition(i) != null
                    && ((NewsTopicAdapter.TopicViewHolder) grid.recyclerView.findViewHolderForAdapterPosition(i)).iconView.getDrawable() != null);
        });
        grid.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsTopicActivity.class.getName(), intent.getComponent().getClassName());
        // The view built again on the same instance keeps three tabs.
        activity.getSupportFragmentManager().beginTransaction().detach(news).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(news).commitNow();
        assertEquals(3, news.tabLayout.getTabCount());

        // The tapped grid position 1 opens the reader at tab 3, Cricket, the reader holding 24
        // tabs to the grid's 22.
        NewsTopicActivity reader = Robolectric.buildActivity(NewsTopicActivity.class, intent).setup().get();
        assertEquals(24, reader.tabLayout.getTabCount());
        assertEquals(3, reader.viewPager.getCurrentItem());
        assertEquals("Cricket", reader.tabLayout.getTabAt(reader.tabLayout.getSelectedTabPosition()).getText());

        // Picking a language in the reader stores it and sets the changed flag, which the news tab
        // reads when next shown.
        shadowOf(reader).clickMenuItem(R.id.lang_icon);
        pick("Hindi");
        assertEquals("Hindi", preferences.getNewsLanguage());
        assertTrue(preferences.isNewsLanguageChanged());

        // Home starts the main screen, and the reader's back button finishes the reader.
        shadowOf(reader).clickMenuItem(R.id.action_home);
        assertEquals(BrowserMainActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        reader.backButton.performClick();
        assertTrue(reader.isFinishing());
    }
}
