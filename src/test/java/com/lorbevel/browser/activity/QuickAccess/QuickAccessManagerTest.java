/*
 * Exercises the quick-access backend client against the test server from the support base class.
 * It covers application registration and the short repeat of it on a second start, the
 * table-version check with its cached and fetched versions, and the home-content and content-API
 * fetches whose results must still be readable after a restart. Each test calls the singleton
 * manager and waits on preferences, the server record or a listener. It then restarts and checks
 * what the fresh start sees.
 */
package com.lorbevel.browser.activity.QuickAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.JsonObject;
import com.lorbevel.browser.activity.QuickAccess.listener.QuickAccessListener;
import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class QuickAccessManagerTest extends BackendTestSupport {

    /**
     * Listener that only records what the manager reports, so tests can poll its fields with
     * await. contentReady counts calls, so a duplicate onContentReady would show up as 2.
     */
    static class Recorder implements QuickAccessListener {
        /**
         * Both fields stay null until the first onVersionChanged, which is why tests wait on
         * newVersion != null before reading either one.
         */
        VersionBean.TableVersion oldVersion, newVersion;
        int contentReady;
        List<CampaignBean.CampaignData> campaigns;

        public void onVersionChanged(VersionBean.TableVersion cached, VersionBean.TableVersion version) {
            oldVersion = cached;
            newVersion = version;
        }

        public void onContentReady() {
            contentReady++;
        }

        /**
         * Only the campaign list is kept and the carousel list argument is dropped, so no test
         * here can check carousels.
         */
        public void onCampaignDataLoaded(List<CampaignBean.CampaignData> c, List<ScandidBean.CarouselList> l) {
            campaigns = c;
        }
    }

    @Test
    public void registersThenSendsFollowUpsAndShortFormOnSecondStart() throws Exception {
        // Registration answers asynchronously, and the app id stays 0 in preferences until it has
        // finished, hence the wait below.
        QuickAccessManager.getInstance(app).validateApplication();
        AppPreferences preferences = AppPreferences.getInstance(app);
        await(() -> preferences.getAppId() != 0);
        // The waits below poll this same record object, so they can only pass if the server
        // updates it in place.
        JsonObject record = server.getApp(1);
        assertEquals(3, preferences.getServerVersion());
        // The push token is awaited on its own and must be non-empty before it is compared with
        // the one stored locally.
        await(() -> record.has("gcmId") && !record.get("gcmId").getAsString().isEmpty());
        assertEquals(preferences.getGcmId(), record.get("gcmId").getAsString());

        // On the second start validation runs again for the same app. validateCount reaching 2
        // shows that the call reached app 1, and no app 2 means the app did not register anew.
        restart();
        QuickAccessManager.getInstance(app).validateApplication();
        await(() -> record.get("validateCount").getAsInt() == 2);
        assertNull(server.getApp(2));
    }

    @Test
    public void firstLaunchVersionFetchStoresConfigAndReportsEmptyOldVersion() throws Exception {
        Recorder recorder = new Recorder();
        QuickAccessManager.getInstance(app).fetchTableVersions(recorder);
        await(() -> recorder.newVersion != null);
        // With nothing cached, the old version is still an object, and its hsVersion is an empty
        // string rather than null.
        assertEquals("", recorder.oldVersion.getHsVersion());
        assertEquals("1", recorder.newVersion.getHsVersion());
        // The version fetch also stores config values, here ad-block support as 1.
        assertEquals(Integer.valueOf(1), AppPreferences.getInstance(app).getAdBlockSupport());

        // The test saves the fetched version itself before restarting, and the second fetch must
        // then report it as the cached old version.
        AppDataRepository.getInstance(app).saveVersion(recorder.newVersion);
        restart();
        Recorder second = new Recorder();
        QuickAccessManager.getInstance(app).fetchTableVersions(second);
        await(() -> second.newVersion != null);
        assertEquals("1", second.oldVersion.getHsVersion());
    }

    @Test
    public void homeContentLoadsCampaignsAndFetchedListsAreReadBackAfterRestartWithoutBackend() throws Exception {
        Recorder recorder = new Recorder();
        QuickAccessManager.getInstance(app).fetchHomeContent(recorder);
        QuickAccessManager.getInstance(app).fetchContentApis(recorder);
        // Both fetches report through one recorder. The wait needs campaigns, exactly one
        // content-ready call and two stored content APIs before it passes.
        await(() -> recorder.campaigns != null && recorder.contentReady == 1 && AppDataRepository.getInstance(app).getCpApis().size() == 2);
        assertEquals("Big Sale", recorder.campaigns.get(0).getTitle());

        // Stopping the server before the restart proves that the launch URL is read from local
        // storage and not fetched again.
        server.stop();
        restart();
        assertEquals("https://weather.example/", AppDataRepository.getInstance(app).getLaunchUrlByName(app, "weather"));
    }
}
