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

/**
 * News tab of the quick-access pager: Entertainment, Top-News, and a More page holding the topic
 * grid.
 */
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

        topics.add("Entertainment");
        topics.add("Top-News");
        // Must be exactly "More", since NewsTopicPagerAdapter matches this string to build the
        // grid page.
        topics.add("More");

        for(int i=0; i<topics.size(); i++) {
            tabLayout.a(tabLayout.a().a(topics.get(i)));
        }
        tabLayout.b(0).e();
        tabLayout.e();
        tabLayout.c(0);
        tabLayout.a(getResources().getColor(R.color.venus_blue));
        tabLayout.a(getResources().getColor(R.color.secondary_color), getResources().getColor(R.color.venus_blue));

        // Child fragment manager, because these pages live inside this fragment.
        pagerAdapter = new NewsTopicPagerAdapter(getChildFragmentManager(), tabLayout.b(), getActivity(), topics);
        viewPager.a(pagerAdapter);
        viewPager.b(0);
        viewPager.c(tabLayout.b() - 1);
        tabLayout.a(viewPager);

        viewPager.a(new ViewPager.e_2() {
            @Override
            public void a(int position, float positionOffset) {

            }

            @Override
            public void b(int position) {

                tabLayout.b(position).e();
            }

            @Override
            public void a(int state) {

            }
        });

        tabLayout.b(new TabLayout.b_2() {
            @Override
            public void a(TabLayout.e_2 tab) {

                viewPager.b(tab.c());
            }

            @Override
            public void a() {

            }

            @Override
            public void b() {

            }
        });

        return rootView;
    }

    /**
     * Consumes the language-changed flag: when shown with an activity attached, the pages are
     * rebuilt once and the flag is cleared. Without an activity the flag stays set for a later
     * call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if (getActivity() != null) {
                settings = AppPreferences.getInstance(getActivity());
                if(settings.isNewsLanguageChanged()) {
                    pagerAdapter.c();
                    settings.setNewsLanguageChanged(false);
                }
            }
        }
    }
}
