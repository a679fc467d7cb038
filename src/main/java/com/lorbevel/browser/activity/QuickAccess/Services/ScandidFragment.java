/*
 * Wires a ScandidAdapter to the carousels field and loads a banner into the banner frame.
 * onDestroyView detaches the adapter's ad view and destroys the banner.
 */
package com.lorbevel.browser.activity.QuickAccess.Services;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.beans.ScandidBean.CarouselList;
import com.lorbevel.browser.data.AppDataRepository;
import com.bs.browser.R;

import java.util.List;

/**
 * Shows the carousels the Services search found (set by the host before it opens), in a
 * single-column grid, with a banner ad below.
 */
public final class ScandidFragment extends Fragment {

    RecyclerView recyclerView;
    ScandidAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Must be non-null by onCreateView, which calls size() on it and passes it to
     * buildCarouselItems.
     */
    public List<CarouselList> carousels;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_scandid, container, false);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.scandidRecycler);

        final FrameLayout bannerFrame = (FrameLayout) rootView.findViewById(R.id.banner_adview);

        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        new StringBuilder("scandidlist ").append(carousels.size());

        adapter = new ScandidAdapter(getActivity());
        if (adapter.carousels.size() > 0) {
            adapter.carousels.clear();
        }
        // The adapter gets the same list object as this fragment, not a copy, so later changes to
        // either show in both.
        adapter.carousels = carousels;
        // Rows are built before setAdapter, so the first layout already sees them without a notify
        // call.
        adapter.items = AppDataRepository.buildCarouselItems(adapter.carousels);

        recyclerView.setAdapter(adapter);

        AdManager.loadBanner(bannerFrame, getContext());

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // The banner is destroyed only when the adapter exists, that is, after onCreateView has
        // run and loaded it.
        if (adapter != null) {
            adapter.removeAdView();
            AdManager.destroyBanner();
        }

        super.onDestroyView();
    }
}
