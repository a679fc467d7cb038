/*
 * Checks that the dim preference halves the main activity's window alpha while the page-showing
 * WebViewActivity stays fully opaque.
 */
package com.lorbevel.browser.UIController;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityDimmerTest {

    @Test
    public void withDimmingOnEveryActivityButTheWebViewsIsDimmed() {
        // The flag is written straight into the preferences file before any activity is created,
        // so each activity sees it when it is set up.
        RuntimeEnvironment.getApplication().getSharedPreferences("browser_preferences", 0).edit().putBoolean("dim", true).commit();
        BrowserMainActivity main = Robolectric.setupActivity(BrowserMainActivity.class);
        assertEquals(0.5f, main.getWindow().getDecorView().getAlpha(), 0f);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webview_url", "http://example.com/");
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // Full alpha here shows that the web page activity is left out of dimming even with the
        // flag on.
        assertEquals(1f, webView.getWindow().getDecorView().getAlpha(), 0f);
    }
}
