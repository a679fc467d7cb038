/*
 * Shows sponsored and top apps in a four-column grid with a scrollable row of tabs above it.
 * onCreateView builds the first list from stored data. refreshIfVersionChanged later fetches
 * either list again through the two response callbacks, which write back into this fragment's
 * repository, adapter, grouping flag and tabs. Search text flattens and filters the adapter's
 * display list, while the group-by-category preference decides whether the display is grouped and
 * whether each category gets its own tab.
 */
package com.lorbevel.browser.activity.QuickAccess.adapter;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.beans.AppItemBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.preferences.AppPreferences;
import com.bs.browser.R;

import java.util.ArrayList;
import java.util.List;

public class TopAppsFragment extends Fragment implements SearchView.OnQueryTextListener {
    private SearchView searchView;

    private GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    TabLayout tabLayout;
    /**
     * Null until onCreateView runs, so the public methods check it before use.
     */
    TopAppsAdapter adapter = null;
    String logTag = TopAppsFragment.class.getName();
    int scrollPosition = 0;
    /**
     * Tab labels in tab order, rebuilt by categorizeApps, with "Sponsored" always at index 0.
     */
    ArrayList<String> categories = new ArrayList<>();
    AppDataRepository repository;
    /**
     * 1 when the display is grouped by category, 0 when flat; handed to the adapter on every
     * rebuild.
     */
    int groupByCategory;
    View rootView;

    private AppPreferences settings;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.top_apps_layouts, container, false);
        repository = AppDataRepository.getInstance(getContext());
        settings = AppPreferences.getInstance(getContext());
        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(getContext(),4);
        layoutManager.requestLayout();
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopAppsAdapter(getContext(), layoutManager);
        recyclerView.setAdapter(adapter);
        if (settings.isGroupByCategory()){
            groupByCategory = 1;
        }else{
            groupByCategory = 0;
        }

        // Same order the callbacks use: stored sponsored entries as type 0, then stored top apps
        // as type 1.
        ArrayList<AppItemBean> list = new ArrayList<>();

        List sponsoredApps = repository.loadTopAppsNew(getContext());
        if (sponsoredApps != null && !sponsoredApps.isEmpty()) {
            for (int i = 0; i < sponsoredApps.size(); i++) {
                list.add(new AppItemBean(0, sponsoredApps.get(i)));
            }
        }

        List topApps = repository.loadTopApps(getContext());
        if (topApps != null && !topApps.isEmpty()) {
            for (int i = 0; i < topApps.size(); i++) {
                list.add(new AppItemBean(1, topApps.get(i)));
            }
        }
        tabLayout = rootView.findViewById(R.id.app_tab_layout);


        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            public final void onTabSelected(TabLayout.Tab tab) {
                // Scrolls to the adapter position one past the tab index, e.g. the third tab
                // (position 2) scrolls to item 3.
                scrollPosition = tab.getPosition()+1;
                recyclerView.smoothScrollToPosition(scrollPosition);
            }

            public final void onTabUnselected(TabLayout.Tab tab) {
            }

            public final void onTabReselected(TabLayout.Tab tab) {
            }


        });
        // With nothing stored, no tabs are added here; a successful callback can fill them later.
        if (!list.isEmpty()) {
            adapter.setAppItems(list, groupByCategory);
            categorizeApps(list);
            adapter.notifyDataSetChanged();
        }


        return rootView;
    }

    /**
     * Re-requests each list on its own when its table version string changed, or whenever the
     * adapter is missing or empty. So an empty grid triggers both requests even if neither version
     * moved. Both version objects and the old version strings must be non-null.
     */
    public final void refreshIfVersionChanged(VersionBean.TableVersion oldVer, VersionBean.TableVersion newVer) {
        if (!oldVer.getTaVersion().equals(newVer.getTaVersion()) || adapter == null || adapter.getAppCount() == 0)
            AppDataRepository.requestTopApps(new TopAppsCallback(TopAppsFragment.this), "open");
        if (!oldVer.getTanVersion().equals(newVer.getTanVersion()) || adapter == null || adapter.getAppCount() == 0)
            AppDataRepository.requestTopAppsNew(new SponsoredAppsCallback(TopAppsFragment.this), "open");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onQueryTextChange(String string) {
        return filterApps(string);
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView itself, since filtering already
        // happens on each change.
        return false;
    }

    /**
     * An empty query restores the grouping from the preference. Any other query first rebuilds a
     * flat display list (flag 0) and then runs the adapter's filter on it. Always returns true;
     * query must be non-null.
     */
    public final boolean filterApps(String query) {
        if (query.isEmpty()) {
            if(settings.isGroupByCategory()){
                groupByCategory = 1;
            }else{
                groupByCategory = 0;
            }

            if(adapter!=null) {
                adapter.rebuildDisplayList(groupByCategory);
                adapter.notifyDataSetChanged();
            }
        } else {
            if(adapter != null) {
                adapter.rebuildDisplayList(0);
                adapter.notifyDataSetChanged();
                adapter.getFilter().filter(query);
            }
        }
        return true;
    }

    /**
     * Saves the preference first, then rebuilds the display and the tabs from a copy of the
     * adapter's current items, so switching grouping needs no new data.
     */
    public final void setGroupByCategory(boolean groupByCategory){
        settings.setGroupByCategory(groupByCategory);
        if(groupByCategory){
            this.groupByCategory = 1;
        }else{
            this.groupByCategory = 0;
        }
        if(adapter!=null) {
            adapter.rebuildDisplayList(this.groupByCategory);
            adapter.notifyDataSetChanged();
            // The tabs follow the grouping too.
            if (adapter.appItems != null) categorizeApps(new ArrayList<>(adapter.appItems));
        }
    }

    /**
     * Returns true only when a search view exists and was expanded, after collapsing it.
     */
    public final boolean collapseSearch() {
        boolean isDone = false;
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            isDone = true;
        } else {
            isDone = false;
        }

        return isDone;
    }

    @Override
    public void onDestroyView() {

        // The adapter's ad view is removed before the fragment's view is torn down.
        if (adapter != null)
            adapter.removeAdView();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // On becoming visible, the host activity, which must be a BrowserMainActivity, has its
        // search text cleared. Tab colors are reapplied only when theme coloring is enabled.
        if (isVisibleToUser) {
            if (getActivity() != null) {
                ((BrowserMainActivity) getActivity()).clearSearchText();
                if (settings.isThemeColorEnabled()) {
                    // A theme color of "-1" selects the built-in color resource; any other value
                    // is parsed as an integer color, and a non-numeric string throws
                    // NumberFormatException.
                    if (settings.getThemeColor().equals("-1"))
                        tabLayout.setTabTextColors(getResources().getColor(R.color.download_text_color), getResources().getColor(R.color.venus_blue));
                    else
                        tabLayout.setTabTextColors(getResources().getColor(R.color.download_text_color),  Integer.valueOf(settings.getThemeColor()));
                }
            }
        }
    }

    /**
     * Rebuilds the tab row from scratch, with "Sponsored" always first. In grouped mode, each
     * distinct category of a type 1 entry follows in first-seen order, e.g. top apps in Games,
     * Tools, Games give tabs Sponsored, Games, Tools. In flat mode only the Sponsored tab is
     * shown.
     */
    void categorizeApps(ArrayList<AppItemBean> list){
        categories.clear();
        tabLayout.removeAllTabs();
        categories.add("Sponsored");
        if(groupByCategory == 1) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 1) {
                    String category = list.get(i).getAsOtherApp().getCategory();
                    if (!categories.contains(category)) {
                        categories.add(category);
                    }
                }
            }
        }
        for(String category : categories){
            tabLayout.addTab(tabLayout.newTab().setText(category));
        }
        if (settings.getThemeColor().equals("-1"))
            tabLayout.setTabTextColors(getResources().getColor(R.color.download_text_color), getResources().getColor(R.color.venus_blue));
        else
            tabLayout.setTabTextColors(getResources().getColor(R.color.download_text_color),  Integer.valueOf(settings.getThemeColor()));
    }

    /**
     * Applies the same color rule as categorizeApps, whether or not theme coloring is enabled.
     */
    public final void updateTabColors(){
        if (settings.getThemeColor().equals("-1"))
            tabLayout.setTabTextColors(getResources().getColor(R.color.download_text_color), getResources().getColor(R.color.venus_blue));
        else
            tabLayout.setTabTextColors(getResources().getColor(R.color.download_text_color),  Integer.valueOf(settings.getThemeColor()));
    }
}
