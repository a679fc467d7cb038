/*
 * Covers the telco subscriber-id flow that AppUtils.onAppValidated starts: the SDK loads a page
 * from a local file into VmaxSdk.webView, that page's script answers through the telcoSubscriberId
 * bridge, and the id is stored in SubscriberId_Pref under keys built from the advertising id and
 * the SIM operator or hashed IMSI, together with a timestamp. A later start reuses a stored id
 * instead of loading the page, and ad requests carry it as uid.
 */
package com.dorvero.android.ads.api;

import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorvero.android.ads.util.Utility;
import com.lorbevel.browser.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The telco subscriber id: fetched through the operator's script once, kept 30 days, sent with ad requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriberIdTest {

    @Rule
    public AdServerRule rule = new AdServerRule();
    private SharedPreferences ids;
    private TelephonyManager telephony;

    @Before
    public void device() {
        telephony = (TelephonyManager) rule.activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator and ANDROID_ID values form the preference keys, giving uid_ifa1_40410 and
        // its siblings.
        shadowOf(telephony).setSimOperator("40410");
        Settings.Secure.putString(rule.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ifa1");
        // This preference points the operator script fetch at the local server.
        rule.activity.getSharedPreferences("vser_app_preference", 0).edit().putString("scriptServerUrl", rule.server.getUrl()).commit();
        ids = rule.activity.getSharedPreferences("SubscriberId_Pref", 0);
    }

    @After
    public void reset() {
        // These statics outlive a test in the same JVM, so leaving them set would let the next
        // test skip the fetch.
        VmaxAdView.subscriber_Id = null;
        VmaxAdView.mAdvertisingId = null;
        VmaxSdk.webView = null;
    }

    /** The operator's page once loaded, as its script sees it; the script answers through the bridge. */
    private VmaxSdk.SubscriberIdBridge telcoPage() throws Exception {
        BackendTestSupport.await(() -> VmaxSdk.webView != null && shadowOf(VmaxSdk.webView).getLastLoadedUrl() != null);
        String page = new String(Files.readAllBytes(new File(shadowOf(VmaxSdk.webView).getLastLoadedUrl().substring("file://".length())).toPath()), "UTF-8");
        assertTrue(page, page.contains("\"ifa\":\"ifa1\"") && page.contains("telcoSubscriberId.setSubscriberId("));
        assertFalse(VmaxSdk.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        return (VmaxSdk.SubscriberIdBridge) shadowOf(VmaxSdk.webView).getJavascriptInterface("telcoSubscriberId");
    }

    @Test
    public void firstStartStoresTheIdAndTheNextStartSendsItWithTheAdRequest() throws Exception {
        AppUtils.onAppValidated(rule.activity);
        // Five seconds of main-looper time let any posted or delayed step of the fetch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        telcoPage().setSubscriberId("sub-1");
        assertEquals("sub-1", ids.getString("uid_ifa1_40410", null));

        VmaxAdView.subscriber_Id = null; // next start
        VmaxSdk.webView = null;
        AppUtils.onAppValidated(rule.activity);
        rule.load("native", new RecordingListener());

        // No web view on the second start and a single script request show that the stored id was
        // reused.
        assertNull(VmaxSdk.webView);
        assertEquals(1, rule.server.countRequests("/j/ap/40410.js"));
        String adRequest = rule.server.getRequests().stream().filter(r -> r.startsWith("/ad?")).findFirst().get();
        assertTrue(adRequest, adRequest.contains("uid=sub-1"));
    }

    @Test
    public void anIdOlderThanThirtyDaysIsFetchedAgain() throws Exception {
        rule.activity.getSharedPreferences("firstTimeCheckPref", 0).edit().putBoolean("isFirstTimeInstallCase", false).commit();
        // The stored time is 31 days old, one past the 30-day limit, and the mapping flags are
        // preset so that age alone forces a new fetch.
        ids.edit().putString("uid_ifa1_40410", "sub-old").putLong("uidTime_ifa1_40410", System.currentTimeMillis() - 31L * 24 * 3600 * 1000)
                .putBoolean("uidMapping_ifa1_40410", true).putBoolean("newKeysMappingDone", true).commit();
        AppUtils.onAppValidated(rule.activity);
        // An expired id is not loaded into subscriber_Id.
        assertNull(VmaxAdView.subscriber_Id);
        telcoPage().setSubscriberId("sub-new");

        assertEquals("sub-new", ids.getString("uid_ifa1_40410", null));
        assertTrue(ids.getLong("uidTime_ifa1_40410", 0) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void anIdFoundByTheImsiIsAlsoKeptUnderTheSimOperator() throws Exception {
        shadowOf(rule.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the phone-state permission the IMSI can be read; its SHA-2 hash forms a second key,
        // and the test expects the id under that key and under the operator key.
        shadowOf(telephony).setSubscriberId("404100000000001");
        rule.activity.getSharedPreferences("firstTimeCheckPref", 0).edit().putBoolean("isFirstTimeInstallCase", false).commit();
        AppUtils.onAppValidated(rule.activity);
        telcoPage().setSubscriberId("sub-2");

        String imsiHash = Utility.getSHA2Imsi("404100000000001");
        assertEquals("sub-2", ids.getString("uid_ifa1_" + imsiHash, null));
        assertEquals("sub-2", ids.getString("uid_ifa1_40410", null));
        assertTrue(ids.getBoolean("uidMapping_ifa1_" + imsiHash, false) && ids.getBoolean("uidMapping_ifa1_40410", false));
    }
}
