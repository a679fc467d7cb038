/*
 * Shows the ad whitelist. Each time the view is created, it reads the current list from
 * AdsWhiteListStore and passes that same List instance to a WhiteListAdapter shown in a vertical
 * RecyclerView. The adapter removes a deleted entry from both this list and the store, so the
 * screen and the store stay consistent, and a re-created view reloads from the store.
 */
package com.lorbevel.browser.activity.Settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorbevel.browser.beans.AdsWhiteListBean;
import com.lorbevel.browser.data.AdsWhiteListStore;
import com.bs.browser.R;

import java.util.List;

public class WhiteListFragment extends Fragment {

    AdsWhiteListStore whiteListDatabase;
    public static final String TAG = WhiteListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private WhiteListAdapter adapter;
    private List<AdsWhiteListBean> whiteList;
    private Toolbar toolbar;

    private LinearLayout backButton;

    public WhiteListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_white_list, container, false);

        toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        backButton = (LinearLayout) toolbar.findViewById(R.id.back);


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The activity may be gone when the click arrives, so back is forwarded only while
                // the fragment is attached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.whitelist_recycler_view);

        whiteListDatabase = AdsWhiteListStore.getInstance(getActivity());

        // Read on every onCreateView, so the screen shows what the store holds at that moment.
        whiteList = whiteListDatabase.getWhiteList();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // The adapter keeps this list rather than a copy of its own, and removes entries from it
        // in place.
        adapter = new WhiteListAdapter(getActivity(), whiteList);

        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        return v;
    }
}
