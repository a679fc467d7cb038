package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Job 5: VmaxSdk's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class VmaxSdkTest {

    @Rule
    public AdServerRule rule = new AdServerRule();
    private final VmaxSdk sdk = VmaxSdk.getInstance();

    @After
    public void reset() {
        VmaxAdView.launchCounted = false;
        VmaxAdView.subscriber_Id = null;
        VmaxAdView.mAdvertisingId = null;
    }

    @Test
    public void userDataGoesWithTheAdRequest() throws Exception {
        sdk.setUserEmail("ann@mail.example");
        sdk.setUserAge(VmaxSdk.UserAge.AGE_25to34);
        sdk.setUserGender(VmaxSdk.Gender.GENDER_FEMALE);
        sdk.setCustomData(Collections.singletonMap("team", "red"));

        rule.load("native", new RecordingListener());

        String request = rule.server.getRequests().get(0);
        assertTrue(request, request.contains("email=ann%40mail.example") && request.contains("age=AG2")
                && request.contains("gender=F") && request.contains("team=red"));
    }

    @Test
    public void adsStartAfterTheGivenNumberOfLaunches() {
        rule.activity.getSharedPreferences("vmax_startAfterCount", 0).edit().putInt("startAfterCount_start", 1).commit();

        assertFalse(VmaxAdView.isAdAllowed(rule.activity));
        VmaxAdView.launchCounted = false; // next launch
        assertTrue(VmaxAdView.isAdAllowed(rule.activity));
    }

    @Test
    public void subscriberIdIsRestoredAndTheLookupCarriesOnWithoutItsScript() {
        TelephonyManager telephony = (TelephonyManager) rule.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("40410");
        rule.activity.getSharedPreferences("firstTimeCheckPref", 0).edit().putBoolean("isFirstTimeInstallCase", false).commit();
        // No script server listens there.
        rule.activity.getSharedPreferences("vser_app_preference", 0).edit().putString("scriptServerUrl", "http://127.0.0.1:9/").commit();
        VmaxAdView.mAdvertisingId = "ifa-1";
        VmaxSdk.calculateSubscriberId(rule.activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(VmaxAdView.subscriber_Id);

        rule.activity.getSharedPreferences("SubscriberId_Pref", 0).edit().putString("uid_ifa-1_40410", "sub-7")
                .putLong("uidTime_ifa-1_40410", System.currentTimeMillis()).commit();
        VmaxSdk.calculateSubscriberId(rule.activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("sub-7", VmaxAdView.subscriber_Id);
    }
}
