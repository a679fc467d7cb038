/*
 * Runs the first-run screen under different default locales and checks where its Enter button and
 * terms link lead and which preferences they write. A final check covers the main screen's start:
 * it applies the stored cookie choice on a background task thread.
 */
package com.lorbevel.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;
import com.lorbevel.browser.async.Task;
import com.lorbevel.browser.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private AppPreferences preferences() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void enterInIndiaAcceptsTermsAndAsksForTheState() {
        // The default locale is what the screen reads: en-IN gives the country India and routes to
        // state selection.
        Locale.setDefault(new Locale("en", "IN"));
        FirstTimeUsersActivity activity = Robolectric.setupActivity(FirstTimeUsersActivity.class);
        assertEquals("Enter Browser", activity.enterButton.getText().toString());
        activity.enterButton.performClick();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectStateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(preferences().isTermsAccepted());
        assertEquals("India", preferences().getCountry());
        assertFalse(ShadowLog.getLogsForTag("FirebaseMessaging").isEmpty());

        // The next start goes straight to the main screen.
        FirstTimeUsersActivity again = Robolectric.setupActivity(FirstTimeUsersActivity.class);
        // With the terms already accepted, starting the screen again forwards to the main screen
        // without a click.
        assertEquals(BrowserMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enterInBangladeshOpensTheMainScreen() {
        Locale.setDefault(new Locale("bn", "BD"));
        FirstTimeUsersActivity activity = Robolectric.setupActivity(FirstTimeUsersActivity.class);
        activity.enterButton.performClick();
        // Under bn-BD, Enter skips state selection and stores Bengali as the language.
        assertEquals(BrowserMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Bengali", preferences().getLanguage());
        // The default locale is process-wide, so it is set back for later tests.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        FirstTimeUsersActivity activity = Robolectric.setupActivity(FirstTimeUsersActivity.class);
        activity.conditionsText.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The terms page address travels in the webview_url extra.
        assertEquals("http://www.vendor.example/terms.html", next.getStringExtra("webview_url"));
    }

    @Test
    public void mainScreenAppliesTheCookieSettingAtStart() throws Exception {
        // The raw preference is written under the file and key the app reads, with commit so it is
        // stored before the activity starts; the cookie manager is set to accept first, so a false
        // afterwards can only come from the startup.
        RuntimeEnvironment.getApplication().getSharedPreferences("browser_preferences", 0).edit().putBoolean("accept_cookies", false).commit();
        CookieManager.getInstance().setAcceptCookie(true);
        Robolectric.setupActivity(BrowserMainActivity.class);
        // The startup task applies the setting on a thread of its own.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are recognised by their class being nested in Task, and each is given up to
            // 5 s to finish before the cookie setting is checked.
            if (thread.getClass().getEnclosingClass() == Task.class) thread.join(5000);
        }
        assertFalse(CookieManager.getInstance().acceptCookie());
    }
}
