/*
 * Handles the reply to a top-apps request, mirroring the sponsored-apps callback with the roles
 * swapped. Sponsored entries come from storage as type 0. On a zero error code, the fetched top
 * apps replace the cached and stored set and follow as type 1. The fragment's adapter and tabs are
 * refreshed from the combined list, and the hosting context is then told through
 * QuickAccessListener that top apps were updated. Errors are printed and swallowed.
 */
package com.lorbevel.browser.activity.QuickAccess.adapter;

import android.content.Context;

import com.lorbevel.browser.beans.AppItemBean;
import com.lorbevel.browser.beans.TopAppsBean;
import com.lorbevel.browser.data.ApiCallbacks;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.storage.LocalDatabase;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

final class TopAppsCallback implements ApiCallbacks.ResponseCallback {
    final TopAppsFragment fragment;

    TopAppsCallback(TopAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Response response) {
        try {

            ArrayList<AppItemBean> list = new ArrayList<>();
            TopAppsBean result = (TopAppsBean) response.body();
            if (result.getErrorCode() == 0) {

                StringBuilder log = new StringBuilder("getTopApps Success " + Integer.toString(result.getErrorCode()));


                // Sponsored entries are read from storage first so they keep their place ahead of
                // the top apps.
                List sponsoredApps = fragment.repository.loadTopAppsNew(fragment.getContext());
                if (sponsoredApps != null && !sponsoredApps.isEmpty()) {
                    for (int i = 0; i < sponsoredApps.size(); i++) {
                        list.add(new AppItemBean(0, sponsoredApps.get(i)));
                    }
                }
                List apps = result.getData();
                // A null data list keeps the stored top apps untouched, and the grid is then
                // rebuilt with sponsored entries only.
                if (apps != null) {
                    // Drop the cached and stored top apps before saving the new ones
                    AppDataRepository repository = fragment.repository;
                    Context context = fragment.getContext();
                    if (repository.getTopApps() != null && repository.getTopApps().size() > 0) {
                        repository.getTopApps().clear();
                    }
                    LocalDatabase.getInstance(context).deleteTopApps();
                    fragment.repository.saveTopApps(fragment.getContext(), (ArrayList) apps);
                    // The save refills the cache on the database executor; waiting for it lets the rebuild
                    // below read the new set.
                    LocalDatabase.getExecutor().submit(new Runnable() { public void run() { } }).get();
                    for (int i = 0; i < apps.size(); i++) {
                        list.add(new AppItemBean(1, apps.get(i)));
                    }
                }
                if(!list.isEmpty()){
                    fragment.adapter.setAppItems(list,fragment.groupByCategory);
                    fragment.categorizeApps(list);
                    fragment.adapter.notifyDataSetChanged();
                }
                ((QuickAccessListener)fragment.getContext()).onTopAppsUpdated();
            } else {
                StringBuilder log = new StringBuilder("getTopApps Error " + Integer.toString(result.getErrorCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network failures are ignored, so nothing is cleared or redrawn.
     */
    @Override
    public final void onFailure(Throwable throwable) {
    }
}
