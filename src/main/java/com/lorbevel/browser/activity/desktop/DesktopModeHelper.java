package com.lorbevel.browser.activity.desktop;

import android.webkit.WebView;

import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.BrowserTab;
import com.lorbevel.browser.preferences.AppPreferences;

/**
 * Desktop mode: tabs present a desktop browser's user agent. Otherwise a tab presents the agent
 * picked in the debug settings (1 default, 2 desktop, 3 mobile, 4 the custom one unless empty).
 */
public class DesktopModeHelper {

    static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
    static final String MOBILE_USER_AGENT = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";

    /** Flips the stored mode and switches the current tab's user agent, then reloads it. */
    public void toggleDesktopMode(BrowserMainActivity activity) {
        AppPreferences preferences = AppPreferences.getInstance(activity);
        boolean desktop = !preferences.isDesktopModeEnabled();
        preferences.setDesktopModeEnabled(desktop);
        BrowserTab tab = activity.currentTabManager().getCurrentTab();
        if (tab != null) {
            applyUserAgent(tab.webView, desktop);
            tab.webView.reload();
        }
    }

    public static void applyUserAgent(WebView webView, boolean desktop) {
        AppPreferences preferences = AppPreferences.getInstance(webView.getContext());
        int mode = preferences.getUserAgentMode();
        String custom = preferences.getCustomUserAgent();
        String agent = mode == 2 ? DESKTOP_USER_AGENT : mode == 3 ? MOBILE_USER_AGENT : mode == 4 && !custom.isEmpty() ? custom : null;
        webView.getSettings().setUserAgentString(desktop ? DESKTOP_USER_AGENT : agent);
    }
}
