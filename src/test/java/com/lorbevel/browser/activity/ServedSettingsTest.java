package com.lorbevel.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bs.browser.R;
import com.google.gson.JsonObject;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import com.lorbevel.browser.activity.QuickAccess.QuickAccessManager;
import com.lorbevel.browser.activity.QuickAccess.listener.QuickAccessListener;
import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Settings the server or the first-run screens write reach the jobs that read them. */
@RunWith(RobolectricTestRunner.class)
public class ServedSettingsTest extends BackendTestSupport {

    private static final QuickAccessListener PAGER = new QuickAccessListener() {
        public void onVersionChanged(VersionBean.TableVersion cachedVersion, VersionBean.TableVersion newVersion) { }
        public void onContentReady() { }
        public void onCampaignDataLoaded(List<CampaignBean.CampaignData> campaigns, List<ScandidBean.CarouselList> carousels) { }
    };

    /**
     * Serves the stand-in's data with one remote-config value of versions.json changed, and fetches
     * it; the served ad-block support (1) is stored after the other values.
     */
    private void serveConfig(String from, String to) throws Exception {
        File versions = new File(data.getRoot(), "versions.json");
        Files.write(versions.toPath(), new String(Files.readAllBytes(versions.toPath())).replace(from, to).getBytes());
        QuickAccessManager.getInstance(app).fetchTableVersions(PAGER);
        await(() -> AppPreferences.getInstance(app).getAdBlockSupport() == 1);
    }

    @Test
    public void servedFastDownloadShowsTheFastDownloadsEntry() throws Exception {
        serveConfig("\"fast_download\": 0", "\"fast_download\": 2");
        BrowserMainActivity activity = Robolectric.setupActivity(BrowserMainActivity.class);
        activity.findViewById(R.id.options_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slider_fast_downloads).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.slider_power_saving).getVisibility());
    }

    @Test
    public void registrationReportWaitsTheServedDau2Timer() throws Exception {
        serveConfig("\"dau2_timer\": 30", "\"dau2_timer\": 45");
        QuickAccessManager.getInstance(app).validateApplication();
        await(() -> AppPreferences.getInstance(app).getAppId() != 0);
        JsonObject record = server.getApp(1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // A later request that has arrived shows the report was not sent before it.
        QuickAccessManager.getInstance(app).launchIntent();
        await(() -> record.has("launchCount"));
        assertFalse(record.has("validateNewCount"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> record.has("validateNewCount"));
    }

    @Test
    public void stateTheUserPicksOnFirstRunIsSavedAndSentWithTheRegistrationFromTheMainScreen() throws Exception {
        SelectStateActivity states = Robolectric.setupActivity(SelectStateActivity.class);
        shadowOf((ListView) states.findViewById(R.id.state_list)).performItemClick(6);
        Intent next = shadowOf(states).getNextStartedActivity();
        assertEquals("Kerala", AppPreferences.getInstance(app).getSelectedState());
        assertEquals(BrowserMainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(BrowserMainActivity.class, next).setup();
        await(() -> AppPreferences.getInstance(app).getAppId() != 0);
        assertEquals("Kerala", server.getApp(1).get("stateName").getAsString());
    }
}
