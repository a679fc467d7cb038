/*
 * Robolectric tests of BrowserMainActivity: a fresh activity is set up before each test, which
 * then drives it through its buttons, the tab menu dialog, the options sheet and its public
 * methods. Results are read from the tab controllers, AppPreferences, the current tab's web view
 * and Robolectric shadows, and the main looper is idled after clicks so that posted UI work
 * finishes before the assertions. One test starts a local ad server to count interstitial requests
 * while a campaign page and a web app screen go through their lifecycles.
 */
package com.lorbevel.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.bs.browser.R;
import com.dorvero.adserver.AdServer;
import com.lorbevel.browser.activity.FullScreenWebApp.FullScreenWebViewActivity;
import com.lorbevel.browser.activity.FullScreenWebApp.WebAppPool;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import com.lorbevel.browser.preferences.AppPreferences;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserMainActivityTest {

    private BrowserMainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(BrowserMainActivity.class);
    }

    private static void idle() {
        // This runs only tasks that are already due, unlike idleFor, which also moves the clock
        // forward for delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseInTabMenu(int item) {
        // A row is clicked by its position with no view, so the menu's listener sees only the
        // index.
        activity.findViewById(R.id.tabs_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    private String loadedUrl() {
        // Reads what the current tab's web view last loaded, from the tab manager of the active
        // mode.
        return shadowOf(activity.currentTabManager().getCurrentTab().webView).getLastLoadedUrl();
    }

    @Test
    public void tabMenuClosesTabsOfTheCurrentMode() {
        activity.normalTabController.newTab();
        activity.normalTabController.newTab();
        activity.normalTabController.newTab();
        // Item 0 leaves two tabs and item 1 leaves one; in private mode, item 2 empties the
        // private controller while the normal tab survives.
        chooseInTabMenu(0);
        assertEquals(2, activity.normalTabController.tabs.size());
        chooseInTabMenu(1);
        assertEquals(1, activity.normalTabController.tabs.size());

        // Switching to private mode with a URL opens it in a private tab, which loadedUrl then
        // reads.
        activity.switchPrivateMode(true, "http://private.example/");
        assertEquals("http://private.example/", loadedUrl());
        chooseInTabMenu(2);
        assertEquals(0, activity.incognitoTabController.tabs.size());
        assertEquals(1, activity.normalTabController.tabs.size());
    }

    @Test
    public void optionsSheetKeepsTheAdBlockChoiceAndTogglesIt() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Ad blocking is marked as supported but switched off, so the sheet shows the
        // ic_ad_blocker icon until the slider turns it on.
        preferences.setAdBlockSupport(1);
        preferences.setAdBlockEnabled(false);
        activity.findViewById(R.id.options_button).performClick();
        idle();
        assertFalse(preferences.isAdBlockEnabled());

        ImageView icon = activity.findViewById(R.id.option_adBlock_icon);
        assertEquals(R.drawable.ic_ad_blocker, shadowOf(icon.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.slider_adBlock).performClick();
        // 200 ms of looper time lets the slider's delayed handling run before the preference,
        // toast and icon are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(preferences.isAdBlockEnabled());
        assertEquals("Ad blocker enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_ad_blocker_light, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void newTabTakesTheDebugUserAgentAndJavaScriptSwitch() {
        AppPreferences preferences = AppPreferences.getInstance(activity);
        // The default agent comes from a tab made before any preference change and serves as the
        // reference for the reset below.
        String defaultAgent = activity.normalTabController.newTab().webView.getSettings().getUserAgentString();
        preferences.setUserAgentMode(4);
        preferences.setCustomUserAgent("TryAgent/1.0");
        preferences.setJavaScriptEnabled(false);
        // Settings are applied when a tab is created, so only tabs made after the preference
        // changes reflect them.
        WebSettings settings = activity.normalTabController.newTab().webView.getSettings();
        assertEquals("TryAgent/1.0", settings.getUserAgentString());
        assertFalse(settings.getJavaScriptEnabled());

        // An empty custom string falls back to the default agent instead of being sent empty.
        preferences.setCustomUserAgent("");
        assertEquals(defaultAgent, activity.normalTabController.newTab().webView.getSettings().getUserAgentString());
    }

    @Test
    public void thePageShownAtStartIsSetUp() {
        // Last tab "0" is stored before a second activity is set up, so that activity opens on the
        // page whose search hint is checked.
        AppPreferences.getInstance(activity).setLastTab("0");
        BrowserMainActivity reopened = Robolectric.setupActivity(BrowserMainActivity.class);
        idle();
        assertEquals("Search apps", ((EditText) reopened.findViewById(R.id.search_view)).getHint().toString());
    }

    @Test
    public void backClosesATabThatCannotGoBackThenLeavesFromThePages() {
        // The search opens a tab with no history, so the first back closes it and leaves no
        // current tab; the second back finishes the activity.
        activity.performSearch("red shoes");
        activity.onBackPressed();
        assertNull(activity.currentTabManager().getCurrentTab());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheOptionsSheetKeepsTheTabAndTheAppAndDesktopModeSwitchesTheCurrentTabsUserAgent() {
        activity.performSearch("example.com");
        activity.findViewById(R.id.options_button).performClick();
        idle();
        activity.findViewById(R.id.action_options).performClick();
        // A full second of looper time lets the sheet finish closing before the back stack, the
        // finishing state and the URL are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        assertEquals("http://example.com", loadedUrl());

        activity.findViewById(R.id.options_button).performClick();
        idle();
        // Desktop mode switches the current tab to an agent containing X11.
        activity.findViewById(R.id.slider_desktop_mode).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AppPreferences.getInstance(activity).isDesktopModeEnabled());
        assertTrue(activity.currentTabManager().getCurrentTab().webView.getSettings().getUserAgentString().contains("X11"));
    }

    /**
     * Waits until a showing dialog belongs to the given activity, found through the base context
     * of the dialog's context wrapper, then dismisses it.
     */
    private static void awaitInterstitialOver(Activity page) throws Exception {
        BackendTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == page);
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static void assertVideoPlaysFullScreen(Activity page, WebView webView) {
        // Media may play without a gesture, and a custom view from the chrome client is expected
        // to be attached straight to the activity's decor view.
        assertFalse(webView.getSettings().getMediaPlaybackRequiresUserGesture());
        View video = new View(page);
        shadowOf(webView).getWebChromeClient().onShowCustomView(video, null);
        assertSame(page.getWindow().getDecorView(), video.getParent());
    }

    @Test
    public void aCampaignsAndAWebAppsFlagsReachTheirScreens() throws Exception {
        AdServer ads = BackendTestSupport.startAds();
        activity.openCampaign("http://sale.example/", "Sale", true, true, 1, 1, 1, 0, 0);
        // The intent the campaign started is built into a real activity here, as the system would
        // do.
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        awaitInterstitialOver(page.get());
        assertVideoPlaysFullScreen(page.get(), page.get().findViewById(R.id.webview));
        // The page is paused and stopped and the main activity resumed before the page is
        // destroyed, the order used when a page is left; the second interstitial then shows over
        // the main activity.
        page.pause().stop();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        page.get().finish();
        page.destroy();
        awaitInterstitialOver(activity);
        assertEquals(2, ads.countRequests("/ad?adspot=interstitial"));

        // Slots 0 to 9 of the singleton pool are released first, since earlier tests may have left
        // some taken.
        for (int slot = 0; slot < 10; slot++) {
            WebAppPool.getInstance(activity).release(slot);
        }
        activity.openWebApp("http://game.example/", "Game", null, 1, 0, "#000000", 1, 1, 1, 0);
        Intent game = shadowOf(activity).getNextStartedActivity();
        ActivityController<FullScreenWebViewActivity> screen = Robolectric.buildActivity(FullScreenWebViewActivity.class, game).setup();
        awaitInterstitialOver(screen.get());
        assertVideoPlaysFullScreen(screen.get(), (WebView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0));
        // Recreated for its landscape request, the open web app keeps its slot: the next one gets another, or the tab.
        screen.recreate();
        activity.openWebApp("http://chess.example/", "Chess", null, 0, 0, "#000000", 0, 0, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A missing intent is compared as -1, so opening in a tab also passes.
        assertNotEquals(game.getIntExtra("webapp_slot", -1), next == null ? -1 : next.getIntExtra("webapp_slot", -1));
        ads.stop();
    }

    @Test
    public void rotationResizesTheToolbar() {
        // The qualifier change alters the resource configuration only; the activity learns of it
        // through the explicit onConfigurationChanged call, since it is not recreated.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        idle();
        assertEquals(48, activity.mToolbar.getLayoutParams().height);
        RuntimeEnvironment.setQualifiers("+port");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        idle();
        assertEquals(56, activity.mToolbar.getLayoutParams().height);
    }
}
