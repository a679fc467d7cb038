/*
 * Rebuilds the subcategory screen from the arguments that QuickServicesAdapter.openSubcategories
 * packs, using a single-column SubcategoryAdapter. It also logs a landing-screen analytics event
 * chosen from the first subcategory's name.
 */
package com.lorbevel.browser.activity.QuickAccess.Services;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbevel.browser.analytics.Analytics;
import com.lorbevel.browser.beans.QuickServicesBean.QuickAccess.SubcategoryBean;
import com.bs.browser.R;

import java.util.List;

public final class SubcategoryFragment extends Fragment {

    RecyclerView recyclerView;
    SubcategoryAdapter adapter;
    private GridLayoutManager layoutManager;
    List<SubcategoryBean> subcategories;
    String bigImageUrl;
    Integer webViewStatus;
    Integer swipeRefresh;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_subcategory, container, false);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.subCategoryRecycler);

        // The arguments are required: without them subcategories stays null, and updateData's copy
        // of it throws NullPointerException.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            subcategories = (List<SubcategoryBean>) bundle.getSerializable("SubcategoryList");
            bigImageUrl = bundle.getString("BigImageUrl");
            // getInt returns 0 for a missing key, so an absent WebViewStatus sends taps through
            // openUrl instead of the web view.
            webViewStatus = bundle.getInt("WebViewStatus");
            swipeRefresh = bundle.getInt("SwipeRefresh");
        }

        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // getContext() here must be a QuickAccessListener, since the adapter casts it to one.
        adapter = new SubcategoryAdapter(getContext());
        // The adapter is filled before setAdapter, so the list shows its rows on the first layout
        // without a notify call.
        adapter.updateData(swipeRefresh, webViewStatus, bigImageUrl, subcategories);
        recyclerView.setAdapter(adapter);

        // Only the first subcategory's name is checked, and the checks run in order with the first
        // match winning: the two exact-name tests come first, then the substring tests. A name
        // containing "Card" logs the Government event even if it would also match a later test. An
        // empty list throws IndexOutOfBoundsException at get(0).
        if(subcategories.get(0).getName().equals("PNR Status")) {
            Analytics.logEvent("Train_Screen", "Screen_Landing");
        } else if (subcategories.get(0).getName().equals("Mobile Recharge")) {
            Analytics.logEvent("Recharge_Screen", "Screen_Landing");
        } else if (subcategories.get(0).getName().contains("Card")) {
            Analytics.logEvent("Government", "Screen_Landing");
        } else if (subcategories.get(0).getName().contains("Wynk")) {
            Analytics.logEvent("Music_Screen", "Screen_Landing");
        } else if (subcategories.get(0).getName().contains("Youtube")) {
            Analytics.logEvent("Video_Screen", "Screen_Landing");
        }

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Detaching the shared ad view keeps it from staying attached to the layout that is being
        // destroyed.
        if (adapter != null)
            adapter.removeAdView();

        super.onDestroyView();
    }
}
