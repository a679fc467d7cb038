/*
 * Builds the news home page from a fixed list of three topic names, which become both the tabs of
 * a TabLayout and the pages of a ViewPager, so tab index and page index line up.
 * NewsTopicPagerAdapter fills each page with one fragment per name. Two listeners keep the
 * selected tab and the visible page in step. When the fragment becomes visible and the shared
 * preferences say the news language changed, the adapter is told to rebuild its pages and the flag
 * is cleared.
 */
package com.lorbevel.browser.activity.QuickAccess.News;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbevel.browser.preferences.AppPreferences;
import com.bs.browser.R;

import java.util.ArrayList;

public final class NewsFragment extends Fragment {
    TabLayout tabLayout;
    ViewPager viewPager;
    ArrayList<String> topics = new ArrayList<String>();
    NewsTopicPagerAdapter pagerAdapter;
    AppPreferences settings;

    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_screen_home, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.vpPager);

        // A recreated view keeps this instance, so the topics are listed afresh.
        topics.clear();
        // Position in this list is the tab and page index; the adapter turns the name "More" into
        // the topics grid and any other name into a topic feed.
        topics.add("Entertainment");
        topics.add("Top-News");
        topics.add("More");

        for(int i=0; i<topics.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(topics.get(i)));
        }
        // Tab 0 exists because three tabs were just added in the loop above.
        tabLayout.getTabAt(0).select();
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.venus_blue));
        tabLayout.setTabTextColors(getResources().getColor(R.color.secondary_color), getResources().getColor(R.color.venus_blue));

        // The child fragment manager is used because the pages live inside this fragment; the page
        // count comes from the tab count, so every tab has exactly one page.
        pagerAdapter = new NewsTopicPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), getActivity(), topics);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With three tabs the limit is 2, so once created all pages stay alive and swiping between
        // them does not rebuild them.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount() - 1);
        tabLayout.setupWithViewPager(viewPager);

        // This listener and the tab listener below mirror each other, so a swipe selects the tab
        // and a tab tap moves the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager that hosts this fragment calls this as its page is shown or hidden;
        // getActivity is null while detached, and pagerAdapter is only set once onCreateView has
        // run.
        if(isVisibleToUser) {
            if (getActivity() != null) {
                settings = AppPreferences.getInstance(getActivity());
                // The flag is raised by the language dialog in NewsTopicActivity; the refresh
                // rebuilds the pages because the adapter returns POSITION_NONE, and clearing the
                // flag stops a repeat refresh on the next visit.
                if(settings.isNewsLanguageChanged()) {
                    pagerAdapter.notifyDataSetChanged();
                    settings.setNewsLanguageChanged(false);
                }
            }
        }
    }
}
