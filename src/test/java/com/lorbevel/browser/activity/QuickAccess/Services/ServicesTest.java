package com.lorbevel.browser.activity.QuickAccess.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bs.browser.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;
import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.storage.LocalDatabase;
import com.lorbevel.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private BackendServer server;
    private BrowserMainActivity activity;
    private AppDataRepository repository;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(new File("stubs/data"), 0);
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setUrl(server.getUrl());
        repository = AppDataRepository.getInstance(RuntimeEnvironment.getApplication());
        repository.getQuickServices().clear();
        LocalDatabase.getInstance(RuntimeEnvironment.getApplication()).clearQuickServices();
        repository.clearCampaigns(RuntimeEnvironment.getApplication());
        repository.clearCarousel(RuntimeEnvironment.getApplication());
        activity = Robolectric.setupActivity(BrowserMainActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    private <T extends Fragment> T show(T fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static List<CampaignBean.CampaignData> campaigns() {
        return new Gson().fromJson("[{\"title\":\"Big Sale\",\"redirectURL\":\"https://sale.example/\",\"iad_start\":0,\"launch_intent\":1}]",
                new TypeToken<List<CampaignBean.CampaignData>>() {}.getType());
    }

    private static List<ScandidBean.CarouselList> carousel() {
        return new Gson().fromJson("[{\"title\":\"Deal of the day\",\"redirectURL\":\"https://deal.example/\",\"type\":\"All\"},"
                + "{\"title\":\"Headphones\",\"redirectURL\":\"https://deal.example/hp\",\"type\":\"Electronics\"}]",
                new TypeToken<List<ScandidBean.CarouselList>>() {}.getType());
    }

    private static VersionBean.TableVersion version(String qs) {
        return new Gson().fromJson("{\"qsVersion\":\"" + qs + "\",\"cmVersion\":\"1\"}", VersionBean.TableVersion.class);
    }

    /** The Services tab with the backend's two tiles under the campaign row. */
    private QuickServicesFragment servicesWithTiles() throws Exception {
        final QuickServicesFragment fragment = show(new QuickServicesFragment());
        fragment.showCampaigns(campaigns(), null);
        fragment.onVersionChecked(version("0"), version("1"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.adapter.getItemCount() == 3;
            }
        });
        fragment.recyclerView.measure(0, 0);
        fragment.recyclerView.layout(0, 0, 1080, 1920);
        return fragment;
    }

    @Test
    public void newServicesVersionFillsTheGridAndCampaignsStopTheSpinner() throws Exception {
        QuickServicesFragment fragment = servicesWithTiles();
        GridLayoutManager grid = (GridLayoutManager) fragment.recyclerView.getLayoutManager();
        assertEquals(3, grid.getSpanCount());
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        QuickServicesAdapter.QuickAccessHolder tile = (QuickServicesAdapter.QuickAccessHolder) fragment.recyclerView.findViewHolderForAdapterPosition(2);
        assertEquals("Recharge", tile.titleView.getText().toString());

        fragment.swipeRefresh.setRefreshing(true);
        fragment.showCampaigns(null, carousel());
        assertFalse(fragment.swipeRefresh.isRefreshing());
        fragment.recyclerView.layout(0, 0, 1080, 1920);
        QuickServicesAdapter.QuickPagerHolder row = (QuickServicesAdapter.QuickPagerHolder) fragment.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(1, row.pager.getAdapter().getCount());
    }
}
