/*
 * Drives the main browser screen's quick-access pager end to end. It covers the default pages
 * shown under a loading dialog on first launch, and the search hint, toolbar views and analytics
 * event set per page. It also checks what the search box does on each page and how swipe and
 * resume refreshes reach the pages the pager holds. Two helpers build the starting points:
 * firstLaunch waits for the first sync, and secondStart reopens the screen from the fetched tabs
 * config after resetting static pager and data-manager state. Waits idle the main looper while
 * polling, so posted UI work runs.
 */
package com.lorbevel.browser.activity.QuickAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bs.browser.R;
import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.QuickAccess.Services.QuickServicesFragment;
import com.lorbevel.browser.activity.QuickAccess.Services.ScandidFragment;
import com.lorbevel.browser.activity.QuickAccess.adapter.TopAppsFragment;
import com.lorbevel.browser.activity.QuickAccess.home.HomeFragment;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.manager.DataManager;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.storage.LocalDatabase;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuickAccessPagerTest extends BackendTestSupport {

    /**
     * Static fields survive from the first activity into the second within one test. This clears
     * the adapter's refresh counter and nulls the private static DataManager instance by
     * reflection.
     */
    private void freshPager() throws Exception {
        QuickAccessPagerAdapter.refreshCount = 0;
        Field field = DataManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static QuickAccessPagerAdapter pager(BrowserMainActivity activity) {
        // The adapter is reached through the layout's view pager, so this cast fails if that pager
        // holds another adapter type.
        return (QuickAccessPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
    }

    /** Starts the main screen and waits until the first-launch sync has saved the server's version. */
    private BrowserMainActivity firstLaunch() throws Exception {
        final BrowserMainActivity activity = Robolectric.setupActivity(BrowserMainActivity.class);
        // Each poll advances the main looper by 200 ms of simulated time, so posted and delayed
        // callbacks run. The first-launch flag turning false marks the end of the first sync.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !AppPreferences.getInstance(app).isFirstLaunch();
        });
        return activity;
    }

    /** The main screen opened again, built from the tabs config that the first launch fetched. */
    private BrowserMainActivity secondStart() throws Exception {
        firstLaunch();
        // The tabs config must be stored before the second activity is built, because the second
        // start builds its pages from it.
        await(() -> !AppDataRepository.getInstance(app).getTabsConfig().isEmpty());
        freshPager();
        BrowserMainActivity activity = Robolectric.setupActivity(BrowserMainActivity.class);
        // The second screen is ready once the pager holds five page fragments.
        await(() -> pager(activity).pageFragments.size() == 5);
        return activity;
    }

    private static void enter(EditText box) {
        // Only an ACTION_DOWN Enter event is sent, so the search box has to act on the down event
        // alone.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void firstLaunchShowsTheDefaultPagesUnderTheLoadingDialogUntilEveryPageReported() throws Exception {
        BrowserMainActivity activity = Robolectric.setupActivity(BrowserMainActivity.class);
        QuickAccessPagerAdapter pager = pager(activity);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Before any config is fetched the default layout has six tabs, and BROWSER is the second
        // one.
        assertEquals(6, tabs.getTabCount());
        assertEquals("BROWSER", tabs.getTabAt(1).getText().toString());
        // The loading dialog is up straight after setup. The wait below checks that it closes once
        // the pages have reported.
        assertTrue(pager.loadingDialog.isShowing());

        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !pager.loadingDialog.isShowing();
        });
        assertFalse(AppPreferences.getInstance(app).isFirstLaunch());
        // The saved versions are awaited separately from the dialog, and the first stored row must
        // carry tc version 1.
        await(() -> !LocalDatabase.getInstance(app).getVersions().isEmpty());
        assertEquals("1", LocalDatabase.getInstance(app).getVersions().get(0).getTcVersion());
    }

    @Test
    public void changingPageSetsHintToolbarAndEventAndAnUnknownPageReselectsTheLastTab() throws Exception {
        BrowserMainActivity activity = firstLaunch();
        ViewPager viewPager = activity.findViewById(R.id.view_pager);
        EditText box = activity.findViewById(R.id.search_view);

        viewPager.setCurrentItem(0);
        // The watcher count on page 0 is kept so the test can later check that switching pages
        // adds no text watchers.
        int watchers = shadowOf(box).getWatchers().size();
        assertEquals("Search apps", box.getHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_sort).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.action_campaign).getVisibility());
        // Landing on page 0 logs Screen_Landing: Apps under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("Screen_Landing: Apps")));

        viewPager.setCurrentItem(1);
        assertEquals("Search or type URL", box.getHint().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.text_sort).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_campaign).getVisibility());

        viewPager.setCurrentItem(2);
        // Moving on to page 2 must leave the number of text watchers on the search box unchanged.
        assertEquals(watchers, shadowOf(box).getWatchers().size());
        // The activity is paused and the held fragment at index 4 is dropped. Selecting page 4
        // then has nothing to show, and the pager stays on the last selected tab, 2.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        pager(activity).pageFragments.remove(4);
        viewPager.setCurrentItem(4);
        assertEquals(2, viewPager.getCurrentItem());
    }

    @Test
    public void searchBoxFiltersAppsUntilClearedTheLayoutSwitchGroupsThemTextLoadsOnHomeAndSearchesOnServices() throws Exception {
        BrowserMainActivity activity = secondStart();
        QuickAccessPagerAdapter pager = pager(activity);
        ViewPager viewPager = activity.findViewById(R.id.view_pager);
        EditText box = activity.findViewById(R.id.search_view);
        // On the second start, page 3 carries the SERVICES title from the stored config.
        assertEquals("SERVICES", ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(3).getText().toString());

        viewPager.setCurrentItem(0);
        RecyclerView apps = ((TopAppsFragment) pager.getCurrentFragment()).getView().findViewById(R.id.recyclerView);
        await(() -> apps.getAdapter().getItemCount() > 1);
        int all = apps.getAdapter().getItemCount();
        // Typing MUS narrows the apps list to one item. Clearing the text must bring back the full
        // count recorded before filtering.
        box.setText("MUS");
        await(() -> apps.getAdapter().getItemCount() == 1);
        box.setText("");
        await(() -> apps.getAdapter().getItemCount() == all);
        // The layout switch toggles the group-by-category preference. Grouped, the apps page shows
        // three tabs and a different item count, and a second click restores the flat count.
        activity.findViewById(R.id.switch_view).performClick();
        assertTrue(AppPreferences.getInstance(app).isGroupByCategory());
        assertEquals(3, ((TabLayout) pager.getCurrentFragment().getView().findViewById(R.id.app_tab_layout)).getTabCount());
        await(() -> apps.getAdapter().getItemCount() != all);
        activity.findViewById(R.id.switch_view).performClick();
        assertFalse(AppPreferences.getInstance(app).isGroupByCategory());
        await(() -> apps.getAdapter().getItemCount() == all);

        viewPager.setCurrentItem(1);
        assertTrue(pager.getCurrentFragment() instanceof HomeFragment);
        box.setText("example.com");
        enter(box);
        assertEquals("http://example.com", shadowOf(activity.currentTabManager().getCurrentTab().webView).getLastLoadedUrl());

        viewPager.setCurrentItem(3);
        assertTrue(pager.getCurrentFragment() instanceof QuickServicesFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_icon).getVisibility());
        box.setText("phone");
        // On the Services page, Enter starts a search whose results appear as a ScandidFragment in
        // the fragment container.
        enter(box);
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ScandidFragment);
    }

    @Test
    public void campaignsAndResumeReachThePagesThePagerHolds() throws Exception {
        BrowserMainActivity activity = secondStart();
        AppDataRepository repository = AppDataRepository.getInstance(app);
        repository.clearCarousel(app);
        await(() -> repository.loadCarousel(app).isEmpty());
        // The synced version asks for carousels (scandid_carousel 1); the Services page saves them,
        // also when pages before it are no longer held.
        pager(activity).pageFragments.remove(0);
        pager(activity).pageFragments.remove(2);
        // The swipe refresh is started from the activity and must still refill the cleared
        // carousel through the Services page.
        activity.onSwipeRefresh();
        await(() -> !repository.loadCarousel(app).isEmpty());
        assertEquals("Deal of the day", repository.loadCarousel(app).get(0).getTitle());

        // Both the database rows and the repository's in-memory home list are cleared, so the
        // items awaited below can only come from the resume refresh.
        LocalDatabase.getInstance(app).clearQuickAccessItems();
        repository.getHomeQuickAccess().clear();
        DataManager.getInstance().onResumeRefresh();
        await(() -> !LocalDatabase.getInstance(app).getQuickAccessItems().isEmpty());
    }
}
