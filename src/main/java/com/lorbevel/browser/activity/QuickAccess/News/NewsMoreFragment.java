/*
 * Shows the full set of news topics as a two-column grid, each cell pairing a title with an icon
 * taken from the same index of two lists. NewsTopicAdapter binds the cells and, on a tap, opens
 * NewsTopicActivity for that topic. Both lists are cleared and refilled on each view creation.
 */
package com.lorbevel.browser.activity.QuickAccess.News;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bs.browser.R;

import java.util.ArrayList;

public final class NewsMoreFragment extends Fragment {

    RecyclerView recyclerView;
    NewsTopicAdapter adapter;
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<Integer> icons = new ArrayList<Integer>();
    private GridLayoutManager layoutManager;

    public NewsMoreFragment() {
        // Required empty public constructor
    }
    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_news_more_items, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.more_items_recyclerView);
        // The fields outlive the view, so without clearing, a second onCreateView would double
        // both lists.
        titles.clear();
        icons.clear();
        // NewsTopicAdapter reads titles and icons pairwise by index, so both lists must keep the
        // same length (22 each here) and the same order.
        titles.add("Politics");
        titles.add("Cricket");
        titles.add("Business");
        titles.add("LifeStyle");
        titles.add("Career");
        titles.add("Jokes");
        titles.add("Movie-reviews");
        titles.add("Photos");
        titles.add("Videos");
        titles.add("Events");
        titles.add("Technology");
        titles.add("Food");
        titles.add("Sports");
        titles.add("Crime");
        // These two names reach NewsTopicPagerAdapter unchanged and are renamed there to "india"
        // and "world" for the feed.
        titles.add("National");
        titles.add("International");
        titles.add("AutoMobile");
        titles.add("Health");
        titles.add("Education");
        titles.add("Travel");
        titles.add("Science");
        titles.add("Astrology");

        icons.add(R.drawable.politics);
        icons.add(R.drawable.sports);
        icons.add(R.drawable.business);
        icons.add(R.drawable.lifestyle);
        icons.add(R.drawable.career);
        icons.add(R.drawable.jokes);
        icons.add(R.drawable.movie_review);

        icons.add(R.drawable.photos);
        icons.add(R.drawable.videos);
        icons.add(R.drawable.events);
        icons.add(R.drawable.tech);
        icons.add(R.drawable.food);
        icons.add(R.drawable.sports);

        icons.add(R.drawable.crime);
        icons.add(R.drawable.national);
        icons.add(R.drawable.international);

        icons.add(R.drawable.autos);
        icons.add(R.drawable.health);
        icons.add(R.drawable.education);
        icons.add(R.drawable.travel);
        icons.add(R.drawable.science);
        icons.add(R.drawable.astrology);


        // Two spans per row; the same manager is also handed to the adapter.
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NewsTopicAdapter(getContext(), titles, icons, layoutManager);
        recyclerView.setAdapter(adapter);

        layoutManager.requestLayout();
        return rootView;
    }

}
