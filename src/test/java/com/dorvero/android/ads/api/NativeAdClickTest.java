package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: clicks on a native ad and its AdChoices icon.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdClickTest {

    @Rule
    public AdServerRule rule = new AdServerRule();

    private VmaxAdView show() throws Exception {
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addDataScheme("https");
        ComponentName component = new ComponentName("com.example.browser", "Browser");
        shadowOf(rule.activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(rule.activity.getPackageManager()).addIntentFilterForActivity(component, browser);
        rule.server.addAd("native", "native", AdRequestManagerTest.NATIVE_AD, null);
        return rule.load("native", new RecordingListener());
    }

    @Test
    public void clickOpensTheLinkAndHitsTheClickTracker() throws Exception {
        VmaxAdView adView = show();

        adView.findViewWithTag("NativeCTA").performClick();

        Intent opened = shadowOf(rule.activity).getNextStartedActivity();
        assertEquals("https://shop.example/shoes", opened.getDataString());
        BackendTestSupport.await(() -> rule.server.countRequests("/track/click") == 1);
    }

    @Test
    public void adChoicesIconOpensItsLink() throws Exception {
        VmaxAdView adView = show();
        ViewGroup layout = (ViewGroup) adView.getChildAt(0);

        layout.getChildAt(layout.getChildCount() - 1).performClick();

        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof ImageButton);
        assertEquals("https://adchoices.example/", shadowOf(rule.activity).getNextStartedActivity().getDataString());
    }
}
