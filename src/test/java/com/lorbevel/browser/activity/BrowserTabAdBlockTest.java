/*
 * Drives one browsing tab's WebViewClient directly: a whitelist file goes into the served data,
 * the ad-block store reloads its hosts and whitelist, blocking is switched on, and the main
 * activity starts. Each load call opens a page in the current tab, passes that page's main-frame
 * request, then one subresource request, and returns the answer to the subresource request. The
 * checks then compare that answer across listed and unlisted hosts, a whitelisted page, and
 * blocking switched off.
 */
package com.lorbevel.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import com.lorbevel.browser.data.AdsWhiteListStore;
import com.lorbevel.browser.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/** A browsing tab answers requests to the served ad hosts with nothing while ad blocking is on. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTabAdBlockTest extends BackendTestSupport {

    /**
     * Only the URL and the main-frame flag vary; every request is a plain GET with no headers, no
     * redirect and no gesture.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.<String, String>emptyMap(); }
        };
    }

    /** Opens the page in the current tab and gives the tab's answer to one request of that page. */
    private static WebResourceResponse load(BrowserMainActivity activity, String page, String request) {
        activity.openUrl(page, 0, 0, 0);
        BrowserTab tab = activity.currentTabManager().getCurrentTab();
        WebViewClient client = shadowOf(tab.webView).getWebViewClient();
        // The page's own request goes first, as a browser would send it, and its answer is
        // dropped; only the subresource answer is returned.
        client.shouldInterceptRequest(tab.webView, request(page, true));
        return client.shouldInterceptRequest(tab.webView, request(request, false));
    }

    @Test
    public void listedHostIsAnsweredEmptyUnlessThePageIsWhitelistedOrBlockingIsOff() throws Exception {
        // The stand-in's hosts list (ads.blocked.example) and a whitelist of news.example.
        Files.write(new File(data.getRoot(), "whitelist.json").toPath(), "[{\"domain\": \"news.example\"}]".getBytes());
        AdsWhiteListStore store = AdsWhiteListStore.getInstance(app);
        store.reloadHosts();
        store.reloadWhiteList();
        // Both lists load in the background; the wait covers only the whitelist, and the hosts
        // list is awaited through the first check below.
        await(() -> !store.getWhiteList().isEmpty());
        AppPreferences.getInstance(app).setAdBlockEnabled(true);
        BrowserMainActivity activity = Robolectric.setupActivity(BrowserMainActivity.class);

        // Polling until a subdomain of the listed host is answered shows the hosts list is loaded,
        // and that x.ads.blocked.example is caught through its parent ads.blocked.example.
        await(() -> load(activity, "http://shop.example/", "http://x.ads.blocked.example/a.js") != null);
        // A read of -1 on the first byte means the response body is empty.
        assertEquals(-1, load(activity, "http://shop.example/", "http://ads.blocked.example/a.js").getData().read());
        // A null answer leaves the request to the network, so cdn.example is not blocked.
        assertNull(load(activity, "http://shop.example/", "http://cdn.example/a.js"));
        assertNull(load(activity, "http://www.news.example/", "http://ads.blocked.example/a.js"));
        AppPreferences.getInstance(app).setAdBlockEnabled(false);
        // The preference is read per request: switching it off takes effect without a new
        // activity.
        assertNull(load(activity, "http://shop.example/", "http://ads.blocked.example/a.js"));
    }
}
