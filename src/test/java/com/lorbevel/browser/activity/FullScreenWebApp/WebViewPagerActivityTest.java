/*
 * Opens the article pager on five articles, starting at the second, and checks that each page's
 * WebView loads its article only once that page is shown. Position 5 wraps to the first article. A
 * title reported by the WebView replaces the fragment's title and is written with the URL into the
 * history table on the app executor. Back finishes the pager.
 */
package com.lorbevel.browser.activity.FullScreenWebApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.lorbevel.browser.app.BrowserApplication;
import com.lorbevel.browser.beans.NewsPagerBean;
import com.lorbevel.browser.data.HistoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebViewPagerActivityTest {

    /**
     * Returns the URL last loaded into the WebView of the fragment at that pager position, or null
     * while that page has loaded nothing.
     */
    private static String loaded(WebViewPagerActivity pager, int position) {
        return shadowOf(((FullScreenWebFragment) pager.getFragmentAt(position)).webView).getLastLoadedUrl();
    }

    @Test
    public void swipingLoadsEachArticleWhenFirstShownAndRecordsItsVisit() throws Exception {
        ArrayList<NewsPagerBean> articles = new ArrayList<NewsPagerBean>();
        for (int i = 0; i < 5; i++) {
            NewsPagerBean article = new NewsPagerBean();
            article.setURL("https://news.example/" + i);
            article.setTitle("Article " + i);
            articles.add(article);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("webview_pager_data", articles);
        // Starting at position 1 makes position 2 a neighbour whose fragment exists but has not
        // loaded yet.
        bundle.putInt("newsPosition", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewPagerActivity.class).putExtra("BUNDLE", bundle);
        WebViewPagerActivity pager = Robolectric.buildActivity(WebViewPagerActivity.class, intent).setup().get();
        // The main looper is idled so the shown page's deferred load runs.
        ShadowLooper.idleMainLooper();

        assertEquals("https://news.example/1", loaded(pager, 1));
        assertNull(loaded(pager, 2));
        pager.viewPager.setCurrentItem(2, false);
        assertEquals("https://news.example/2", loaded(pager, 2));
        // Past the last article the pager starts over at the first.
        pager.viewPager.setCurrentItem(5, false);
        // Position 5 maps to article 5 mod 5 = 0.
        assertEquals("https://news.example/0", loaded(pager, 5));

        FullScreenWebFragment page = (FullScreenWebFragment) pager.getFragmentAt(5);
        assertEquals("Article 0", page.titleView.getText().toString());
        pager.onReceivedTitle(page.webView, "Page zero");
        assertEquals("Page zero", page.titleView.getText().toString());
        // The visit is written on the app's executor.
        CountDownLatch done = new CountDownLatch(1);
        // A no-op task is queued behind the history write; once it has run, the table is read,
        // which assumes the executor runs tasks in order.
        BrowserApplication.getExecutor().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        Cursor rows = HistoryStore.getInstance(pager).getReadableDatabase().rawQuery("SELECT url, title FROM history", null);
        assertTrue(rows.moveToFirst());
        assertEquals("https://news.example/0", rows.getString(0));
        assertEquals("Page zero", rows.getString(1));
        rows.close();

        // Back closes the pager itself rather than stepping back in the page's history.
        pager.onBackPressed();
        assertTrue(pager.isFinishing());
    }
}
