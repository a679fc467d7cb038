package com.lorbevel.browser.activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.bs.browser.R;
import com.lorbevel.browser.app.BrowserApplication;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AdsWhiteListStore;
import com.lorbevel.browser.data.HistoryStore;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.storage.LocalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(SettingsActivity.class);
    }

    private void open(int row) {
        activity.findViewById(row).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (item >= 0) {
            dialog.getListView().performItemClick(null, item, item);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void backFromARowsScreenReturnsToTheRootThenLeaves() {
        open(R.id.clearData);
        assertNotNull(activity.findViewById(R.id.clearAll));
        activity.onBackPressed();
        idle();
        assertNotNull(activity.findViewById(R.id.clearData));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearHistoryClearsOnConfirmAndCancelClearsNothing() throws Exception {
        HistoryStore history = HistoryStore.getInstance(activity);
        history.addHistoryItem("https://a.example/", "A");
        CookieManager.getInstance().setCookie("https://a.example/", "k=v");
        open(R.id.clearData);

        activity.findViewById(R.id.clearCookies).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_popup).performClick();
        activity.findViewById(R.id.clearHistory).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        final CountDownLatch done = new CountDownLatch(1);
        BrowserApplication.getExecutor().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        idle();

        assertEquals(0, DatabaseUtils.queryNumEntries(history.getReadableDatabase(), "history"));
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
        assertNotNull(CookieManager.getInstance().getCookie("https://a.example/"));
    }

    @Test
    public void deleteRemovesTheDomainFromStoreAndList() {
        AdsWhiteListStore store = AdsWhiteListStore.getInstance(activity);
        for (String domain : new String[]{"a.example", "b.example"}) {
            ContentValues values = new ContentValues();
            values.put("domain", domain);
            store.getWritableDatabase().insert("whitelist", null, values);
        }
        open(R.id.whiteList);
        RecyclerView list = activity.findViewById(R.id.whitelist_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);

        View delete = list.getChildAt(0).findViewById(R.id.delete_whitelist);
        delete.performClick();
        delete.performClick(); // a quick second tap, before the removal is laid out

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("b.example", store.getWhiteList().get(0).getDomain());
        assertEquals(1, store.getWhiteList().size());
    }

    @Test
    public void serverSwitchWritesBaseUrlResetsDatabaseAndCustomAgentIsAskedFor() {
        AppPreferences preferences = AppPreferences.getInstance(activity);
        LocalDatabase database = LocalDatabase.getInstance(activity);
        database.saveVersion(new VersionBean.TableVersion());
        open(R.id.debugSettings);

        activity.findViewById(R.id.selectserverlayout).performClick();
        choose(0);
        assertEquals(0, preferences.getServerIndex());
        assertEquals("https://dev.service.example/", preferences.getUrl());
        assertTrue(database.getVersions().isEmpty());
        assertEquals("Please restart the Browser", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.userAgentContainer).performClick();
        choose(3);
        ViewGroup prompt = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom);
        assertTrue(prompt.getChildAt(0) instanceof EditText);
        assertEquals(4, preferences.getUserAgentMode());
    }
}
