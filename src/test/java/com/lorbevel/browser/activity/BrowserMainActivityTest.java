package com.lorbevel.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.bs.browser.R;
import com.lorbevel.browser.preferences.AppPreferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseInTabMenu(int item) {
        activity.findViewById(R.id.tabs_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    private String loadedUrl() {
        return shadowOf(activity.currentTabManager().getCurrentTab().webView).getLastLoadedUrl();
    }

    @Test
    public void tabMenuClosesTabsOfTheCurrentMode() {
        activity.normalTabController.newTab();
        activity.normalTabController.newTab();
        activity.normalTabController.newTab();
        chooseInTabMenu(0);
        assertEquals(2, activity.normalTabController.tabs.size());
        chooseInTabMenu(1);
        assertEquals(1, activity.normalTabController.tabs.size());

        activity.switchPrivateMode(true, "http://private.example/");
        assertEquals("http://private.example/", loadedUrl());
        chooseInTabMenu(2);
        assertEquals(0, activity.incognitoTabController.tabs.size());
        assertEquals(1, activity.normalTabController.tabs.size());
    }

    @Test
    public void optionsSheetKeepsTheAdBlockChoiceAndTogglesIt() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setAdBlockSupport(1);
        preferences.setAdBlockEnabled(false);
        activity.findViewById(R.id.options_button).performClick();
        idle();
        assertFalse(preferences.isAdBlockEnabled());

        ImageView icon = activity.findViewById(R.id.option_adBlock_icon);
        assertEquals(R.drawable.ic_ad_blocker, shadowOf(icon.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.slider_adBlock).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(preferences.isAdBlockEnabled());
        assertEquals("Ad blocker enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_ad_blocker_light, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void desktopModeSwitchesTheCurrentTabsUserAgent() {
        activity.performSearch("example.com");
        activity.findViewById(R.id.options_button).performClick();
        idle();
        activity.findViewById(R.id.slider_desktop_mode).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AppPreferences.getInstance(activity).isDesktopModeEnabled());
        assertTrue(activity.currentTabManager().getCurrentTab().webView.getSettings().getUserAgentString().contains("X11"));
    }

    @Test
    public void newTabTakesTheDebugUserAgentAndJavaScriptSwitch() {
        AppPreferences preferences = AppPreferences.getInstance(activity);
        String defaultAgent = activity.normalTabController.newTab().webView.getSettings().getUserAgentString();
        preferences.setUserAgentMode(4);
        preferences.setCustomUserAgent("TryAgent/1.0");
        preferences.setJavaScriptEnabled(false);
        WebSettings settings = activity.normalTabController.newTab().webView.getSettings();
        assertEquals("TryAgent/1.0", settings.getUserAgentString());
        assertFalse(settings.getJavaScriptEnabled());

        preferences.setCustomUserAgent("");
        assertEquals(defaultAgent, activity.normalTabController.newTab().webView.getSettings().getUserAgentString());
    }
}
