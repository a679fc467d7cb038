/*
 * Supplies one page fragment per topic name to a ViewPager: "More" gets the topics grid, and any
 * other name gets a NewsTopicFragment for that topic. The count is fixed at construction, and
 * every page is rebuilt after notifyDataSetChanged, which is how a language change refreshes the
 * feeds.
 */
package com.lorbevel.browser.activity.QuickAccess.News;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class NewsTopicPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * Taken from the caller's tab count rather than titles.size(); getItem and getPageTitle index
     * titles from 0 to count-1.
     */
    int count;
    ArrayList<String> titles;
    /**
     * Holds the last grid page made; each "More" page that getItem builds replaces it.
     */
    NewsMoreFragment moreFragment;

    public NewsTopicPagerAdapter(FragmentManager fm, int count, Context context, ArrayList<String> titles) {
        super(fm);
        this.count = count;
        this.context = context;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Only two names are rewritten for the feed: "National" becomes "india" and
        // "International" becomes "world"; any other name, such as "Sports", passes as it is.
        String title = titles.get(position).equals("National") ? "india" : titles.get(position).equals("International") ? "world" : titles.get(position);

        if(titles.get(position).equals("More")) {
            moreFragment = new NewsMoreFragment();
            fragment = moreFragment;
        } else {
            fragment = NewsTopicFragment.newInstance(title);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    // Pages are recreated whenever the data set changes.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return count;
    }
}
