/*
 * Tests the apps page. It covers the flat list of sponsored and regular apps with its view types,
 * and how a tap chooses between a full-screen web app, an installed package and the current
 * browser tab. It also covers the category-grouped layout and refetching when a table version
 * changes. Setup clears both app lists in the repository and in the database, so neither cached
 * copy can supply the apps the tests wait for. Tests edit the backend's JSON files in the data
 * folder before loading, to drop fields or replace the app list.
 */
package com.lorbevel.browser.activity.QuickAccess.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.bs.browser.R;
import com.google.gson.Gson;
import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.FullScreenWebApp.FullScreenWebViewActivity;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.storage.LocalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TopAppsFragmentTest extends BackendTestSupport {
    private BrowserMainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(BrowserMainActivity.class);
        // Both the in-memory and the stored copies of the regular and sponsored lists are emptied.
        AppDataRepository.getInstance(activity).getTopApps().clear();
        AppDataRepository.getInstance(activity).getTopAppsNew().clear();
        LocalDatabase.getInstance(activity).deleteTopApps();
        LocalDatabase.getInstance(activity).deleteTopAppsNew();
    }

    private TopAppsFragment showAppsTab() throws Exception {
        TopAppsFragment fragment = new TopAppsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        // Two empty versions are passed to start a load. getAppCount reaching 3 counts apps only,
        // not the labels and ad slots the adapter also holds.
        fragment.refreshIfVersionChanged(new VersionBean.TableVersion(), new VersionBean.TableVersion());
        await(() -> fragment.adapter.getAppCount() == 3);
        // Idles the looper so the list is laid out before tests look up view holders.
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static List<Integer> viewTypes(TopAppsAdapter adapter) {
        List<Integer> types = new ArrayList<>();
        // Collects the view type at every adapter position, in order.
        for (int i = 0; i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
        return types;
    }

    private static List<String> tabs(TabLayout tabLayout) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) names.add(tabLayout.getTabAt(i).getText().toString());
        return names;
    }

    @Test
    public void appsTabShowsFlatListWhoseAppsOpenAndLogTheLaunchOrCategoryGroups() throws Exception {
        // Chat comes without a theme colour, Music and the sponsored Shop without a title.
        File topApps = new File(data.getRoot(), "topapps.json"), sponsored = new File(data.getRoot(), "topappsnew.json");
        // The JSON text is edited by exact substring. The replacements only match if the file
        // keeps this spacing and key order, and a missed match leaves the field in place.
        Files.write(topApps.toPath(), new String(Files.readAllBytes(topApps.toPath()))
                .replace(", \"theme_color\": \"null\"", "").replace("\"title\": \"Music\", ", "").getBytes());
        Files.write(sponsored.toPath(), new String(Files.readAllBytes(sponsored.toPath())).replace("\"title\": \"Shop\", ", "").getBytes());
        TopAppsFragment flat = showAppsTab();
        // label, sponsored app, ad slot, label, two other apps
        assertEquals(List.of(0, 2, 4, 0, 1, 1), viewTypes(flat.adapter));
        // The flat layout shows only the Sponsored tab.
        assertEquals(List.of("Sponsored"), tabs(flat.tabLayout));

        // Position 4 is Chat, the first regular app, which opens FullScreenWebViewActivity with
        // its launch URL.
        flat.recyclerView.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent webApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenWebViewActivity.class.getName(), webApp.getComponent().getClassName());
        assertEquals("https://chat.example/", webApp.getStringExtra("webapp_url"));

        // Registers a launcher activity for the music package in the shadow package manager, so
        // tapping Music at position 5 starts that component.
        ComponentName main = new ComponentName("com.music.example", "com.music.example.Main");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
        flat.recyclerView.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        // Launches log both a summary event and a per-app event under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg).collect(Collectors.toList())
                .containsAll(List.of("Summary: App_Launches", "Apps: Chat")));
        // Chat holds the one web-app slot, so Shop opens in the current tab.
        flat.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("https://shop.example/", shadowOf(activity.currentTabManager().getCurrentTab().webView).getLastLoadedUrl());

        // Grouping is turned on and a new fragment replaces the old one, so the grouped layout is
        // built from scratch.
        AppPreferences.getInstance(activity).setGroupByCategory(true);
        TopAppsFragment grouped = new TopAppsFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, grouped).commitNow();
        ShadowLooper.idleMainLooper();
        // Grouped, the tabs list Sponsored and then one tab per category.
        assertEquals(List.of("Sponsored", "Social", "Entertainment"), tabs(grouped.tabLayout));
        List<Integer> types = viewTypes(grouped.adapter);
        // sponsored card, ad slot, one card per category
        assertTrue(types.containsAll(List.of(5, 4)));
        // View type 3 is the category card, and there are two of them, one for Social and one for
        // Entertainment.
        assertEquals(2, types.stream().filter(t -> t == 3).count());
        TopAppsAdapter.CategoryHeaderHolder card = (TopAppsAdapter.CategoryHeaderHolder)
                grouped.recyclerView.findViewHolderForAdapterPosition(types.lastIndexOf(3));
        // The last card is Entertainment, with an opaque background colour and one app in its
        // inner list.
        assertEquals("Entertainment", card.headerText.getText().toString());
        assertEquals(0xFF3366CC, ((ColorDrawable) card.headerLayout.getBackground()).getColor());
        assertEquals(1, card.appRecycler.getAdapter().getItemCount());
    }

    @Test
    public void changedVersionRefetchesAndReplacesTheApps() throws Exception {
        TopAppsFragment fragment = showAppsTab();
        // The file now holds only Maps, and only taVersion moves from 1 to 2. The regular apps are
        // refetched while the sponsored app stays, which gives two apps in total.
        Files.write(new File(data.getRoot(), "topapps.json").toPath(),
                "[{\"title\": \"Maps\", \"packageName\": \"com.maps.example\", \"launchURL\": \"https://maps.example/\", \"category\": \"Travel\"}]".getBytes());
        fragment.refreshIfVersionChanged(new Gson().fromJson("{taVersion: '1', tanVersion: '1'}", VersionBean.TableVersion.class),
                new Gson().fromJson("{taVersion: '2', tanVersion: '1'}", VersionBean.TableVersion.class));
        await(() -> fragment.adapter.getAppCount() == 2);
        ShadowLooper.idleMainLooper();
        // Position 4 is again the first regular app, now Maps, and the database copy has been
        // replaced as well.
        assertEquals("Maps", ((TextView) fragment.recyclerView.findViewHolderForAdapterPosition(4).itemView
                .findViewById(R.id.top_apps_text)).getText().toString());
        assertEquals("Maps", LocalDatabase.getInstance(activity).getTopApps().get(0).getTitle());
    }
}
