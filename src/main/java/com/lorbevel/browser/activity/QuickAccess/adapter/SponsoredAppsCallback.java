/*
 * Handles the reply to a sponsored-apps request. On a zero error code, it replaces the cached and
 * stored sponsored set with the fetched one. It then rebuilds the grid from those entries plus the
 * top apps already stored, with sponsored entries as type 0 followed by top apps as type 1. The
 * fragment's adapter gets the combined list with its grouping flag, and the tab row is rebuilt
 * from the same list. Any exception is printed and swallowed, and a failed request changes
 * nothing.
 */
package com.lorbevel.browser.activity.QuickAccess.adapter;

import android.content.Context;

import com.lorbevel.browser.beans.AppItemBean;
import com.lorbevel.browser.beans.TopAppsNewBean;
import com.lorbevel.browser.data.ApiCallbacks;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.storage.LocalDatabase;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

final class SponsoredAppsCallback implements ApiCallbacks.ResponseCallback {
    final TopAppsFragment fragment;

    SponsoredAppsCallback(TopAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Response response) {
        // A null or wrongly typed body, or an interrupted or failed wait on the executor, lands in
        // the catch below and leaves the grid as it was.
        try {

            ArrayList<AppItemBean> list = new ArrayList<>();
            TopAppsNewBean result = (TopAppsNewBean) response.body();
            if (result.getErrorCode() == 0) {
                StringBuilder log = new StringBuilder("getSponsoredApps Success " + Integer.toString(result.getErrorCode()));
                List sponsoredApps = result.getData();
                // With no data the stored sponsored set is kept, but the rebuilt grid then holds
                // top apps only.
                if (sponsoredApps != null) {
                    // Drop the cached and stored sponsored apps before saving the new ones
                    AppDataRepository repository = fragment.repository;
                    Context context = fragment.getContext();
                    if (repository.getTopAppsNew() != null && repository.getTopAppsNew().size() > 0) {
                        repository.getTopAppsNew().clear();
                    }
                    LocalDatabase.getInstance(context).deleteTopAppsNew();
                    fragment.repository.saveTopAppsNew(fragment.getContext(), (ArrayList)sponsoredApps);
                    // The save refills the cache on the database executor; waiting for it lets the rebuild
                    // below read the new set.
                    LocalDatabase.getExecutor().submit(new Runnable() { public void run() { } }).get();
                    for (int i = 0; i < sponsoredApps.size(); i++) {
                        list.add(new AppItemBean(0, sponsoredApps.get(i)));
                    }
                }
                List topApps = fragment.repository.loadTopApps(fragment.getContext());
                if (topApps != null && !topApps.isEmpty()) {
                    for (int i = 0; i < topApps.size(); i++) {
                        list.add(new AppItemBean(1, topApps.get(i)));
                    }
                }
                // An empty combined list leaves the adapter's earlier items and tabs in place.
                if(!list.isEmpty()){
                    fragment.adapter.setAppItems(list,fragment.groupByCategory);
                    fragment.categorizeApps(list);
                    fragment.adapter.notifyDataSetChanged();
                }
            } else {
                StringBuilder log = new StringBuilder("getSponsoredApps Error " + Integer.toString(result.getErrorCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network failures are ignored, so the grid keeps what it showed.
     */
    @Override
    public final void onFailure(Throwable throwable) {
    }
}
