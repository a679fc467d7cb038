/*
 * Shows a three-column grid of quick services followed by either campaigns or carousel entries,
 * first from the local data store and later from fresh data. The host activity must implement
 * QuickAccessListener. The host receives swipe-refresh requests, is asked to fetch campaigns and
 * is told when quick services change. onVersionChecked compares cached and server table versions
 * to decide what to refetch. QuickServicesCallback stores and shows new quick services, and
 * showCampaigns stores and shows new campaign or carousel data. In each path campaigns win over
 * carousel entries, and a carousel entry is kept only when its type is "All".
 */
package com.lorbevel.browser.activity.QuickAccess.Services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.QuickServicesBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.ApiCallbacks;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.storage.LocalDatabase;
import com.bs.browser.R;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;


public class QuickServicesFragment extends Fragment {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    private Handler timeoutHandler;
    private Runnable timeoutTask;
    private Handler retryHandler;
    private Runnable retryTask;
    final long delayMillis = 3000;
    QuickServicesAdapter adapter = null;
    List<ScandidBean.CarouselList> carouselList = null;
    List<ScandidBean.CarouselList> typedCarouselList = null;
    List<CampaignBean.CampaignData> campaigns = null;
    int pageIndex = 0;
    Context context;
    QuickAccessListener host = null;
    String TAG = QuickServicesFragment.class.getName();
    AppPreferences preferences;
    AppDataRepository dataStore;
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quickservices_fragment, container, false);

        dataStore = AppDataRepository.getInstance(getContext());
        preferences = AppPreferences.getInstance(getContext());
        context = getContext();
        // The context is cast to QuickAccessListener, so the fragment must be attached to an
        // activity that implements it, or this throws ClassCastException.
        host = (QuickAccessListener) context;


        recyclerView = view.findViewById(R.id.rvNumbers);
        swipeRefresh = view.findViewById(R.id.swipeContainer);

        final GridLayoutManager layoutManager = new GridLayoutManager (getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new QuickServicesAdapter(getContext(), layoutManager);
        recyclerView.setAdapter(adapter);

        List<QuickServicesBean.QuickAccess> quickAccessList = dataStore.loadQuickServices(getContext());
        // Nothing is bound unless cached quick services exist. Then cached campaigns are used if
        // there are any, otherwise cached carousel entries of type "All". If both are empty, the
        // adapter stays empty until fresh data arrives.
        if (!quickAccessList.isEmpty()){
            campaigns = dataStore.loadCampaigns(getContext());
            if (campaigns != null && !campaigns.isEmpty()) {
                adapter.updateData(quickAccessList, campaigns, null);
                adapter.notifyDataSetChanged();
            }else {
                //Load carousels
                carouselList = dataStore.loadCarousel(getContext());
                if (carouselList != null && !carouselList.isEmpty()) {
                    typedCarouselList = new ArrayList<>();
                    for (int i = 0; i < carouselList.size(); i++) {
                        if(carouselList.get(i).getType().equals("All")) {
                            typedCarouselList.add(carouselList.get(i));
                        }
                    }
                    if (typedCarouselList != null && !typedCarouselList.isEmpty()) {
                        adapter.updateData(quickAccessList, null, typedCarouselList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fragment does not reload anything itself; the host handles the refresh, and
                // the spinner is turned off in showCampaigns.
                host.onSwipeRefresh();
            }

        });

        return view;
    }


    /**
     * Quick services are requested when the quick-services versions differ, or when there is no
     * adapter or it holds no quick services. Campaigns are fetched through the host when the
     * campaign versions differ, and also when the home content type is 1 even if the versions
     * match. For example, equal versions, a filled grid and content type 0 trigger no request at
     * all.
     */
    public void onVersionChecked(VersionBean.TableVersion cachedVersion, VersionBean.TableVersion serverVersion) {
        if(!cachedVersion.getQsVersion().equals(serverVersion.getQsVersion()) || adapter == null
                || (adapter.quickAccesses != null ? adapter.quickAccesses.size() : 0) == 0) {
            AppDataRepository.requestQuickServices(new QuickServicesCallback(this), "open");
        }
        if(!cachedVersion.getCmVersion().equals(serverVersion.getCmVersion()))
            host.fetchCampaigns();
        else if (preferences.getHomeContentType() == 1) {
            host.fetchCampaigns();
        }
    }
    /**
     * Static nested class that holds an explicit fragment reference, so responses reach the
     * fragment's adapter and data store directly.
     */
    private static final class QuickServicesCallback implements ApiCallbacks.ResponseCallback {
        private final QuickServicesFragment fragment;
        QuickServicesCallback(QuickServicesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(Response response) {
            try {
                QuickServicesBean quickServicesBean = (QuickServicesBean) response.body();
                // Only an error code of 0 with a non-empty data list changes anything; any other
                // response leaves the cached and shown data as they were.
                if (quickServicesBean.getErrorCode() == 0) {
                    ArrayList<QuickServicesBean.QuickAccess> qsData = quickServicesBean.getData();

                    if(qsData != null && qsData.size() > 0) {
                        AppDataRepository repository = fragment.dataStore;
                        Context context = fragment.getContext();
                        // The in-memory list and the local database are both cleared before the
                        // new list is saved, so old entries are not merged with the new ones.
                        if (repository.getQuickServices() != null && repository.getQuickServices().size() > 0) {
                            repository.getQuickServices().clear();
                        }
                        LocalDatabase.getInstance(context).clearQuickServices();
                        fragment.dataStore.saveQuickServices(fragment.getContext(), qsData);
                        // The grid is rebuilt from the new quick services plus cached campaigns,
                        // or plus cached "All" carousel entries when there are no campaigns.
                        fragment.campaigns = fragment.dataStore.loadCampaigns(fragment.getContext());
                        if (fragment.campaigns != null && !fragment.campaigns.isEmpty()) {
                            fragment.adapter.updateData(qsData, fragment.campaigns, null);
                            fragment.adapter.notifyDataSetChanged();
                        }else {
                            fragment.carouselList = fragment.dataStore.loadCarousel(fragment.getContext());
                            if (fragment.carouselList != null && !fragment.carouselList.isEmpty()) {
                                fragment.typedCarouselList = new ArrayList<>();
                                for (int i = 0; i < fragment.carouselList.size(); i++) {
                                    if(fragment.carouselList.get(i).getType().equals("All")) {
                                        fragment.typedCarouselList.add(fragment.carouselList.get(i));
                                    }
                                }
                                if (fragment.typedCarouselList != null && !fragment.typedCarouselList.isEmpty()) {
                                    fragment.adapter.updateData(qsData, null, fragment.typedCarouselList);
                                    fragment.adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // The host is notified whenever non-empty data was saved, even if there
                        // were no campaigns or carousel entries to redraw the grid.
                        fragment.host.onQuickServicesUpdated();
                    }
                }
            } catch ( Exception ex) {
                // Any exception, such as a null body or a body of another type, is caught and
                // printed here instead of propagating.
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // failures are ignored
        }
    }


    @Override
    public void onDestroy() {
        // Removes any pending timeout and retry tasks so they cannot run after the fragment is
        // destroyed; each handler is checked for null first.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryTask);
        }
        super.onDestroy();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Stops the refresh spinner, then stores and shows whichever argument is non-empty, checking
     * campaigns first. Cached campaigns and cached carousel are both cleared before the new list
     * is saved, so the store holds one kind at a time. When both arguments are null or empty, only
     * the spinner changes.
     */
    public void showCampaigns(List<CampaignBean.CampaignData> campaigns, List<ScandidBean.CarouselList> carouselList) {
        swipeRefresh.setRefreshing(false);
        List<QuickServicesBean.QuickAccess> quickAccessList = dataStore.loadQuickServices(getContext());
        if (campaigns != null && !campaigns.isEmpty()) {
            // The local copies are created if needed and cleared, so stale carousel entries are
            // dropped when campaigns arrive, and the reverse.
            if (this.campaigns == null) {
                this.campaigns = new ArrayList<>();
            }
            this.campaigns.clear();
            if (this.typedCarouselList == null) {
                this.typedCarouselList = new ArrayList<>();
            }
            this.typedCarouselList.clear();

            this.campaigns.addAll(campaigns);
            dataStore.clearCarousel(getContext());
            dataStore.clearCampaigns(getContext());
            dataStore.saveCampaigns(getContext(), campaigns);
            adapter.updateData(quickAccessList,campaigns,null);
            adapter.notifyDataSetChanged();
        }
        else if (carouselList != null && !carouselList.isEmpty()) {
            if (this.campaigns == null) {
                this.campaigns = new ArrayList<>();
            }
            this.campaigns.clear();
            if (this.typedCarouselList == null) {
                this.typedCarouselList = new ArrayList<>();
            }
            this.typedCarouselList.clear();
            dataStore.clearCarousel(getContext());
            dataStore.clearCampaigns(getContext());
            dataStore.saveCarousel(getContext(), carouselList);

            // The full carousel list is saved, but only entries of type "All" are shown. For
            // example, 6 entries with 2 of that type store 6 and bind 2; with none of that type
            // the grid is not updated.
            for (int i = 0; i < carouselList.size(); i++) {
                if(carouselList.get(i).getType().equals("All")) {
                    this.typedCarouselList.add(carouselList.get(i));
                }
            }

            if (this.typedCarouselList != null && !this.typedCarouselList.isEmpty()) {
                adapter.updateData(quickAccessList,null,this.typedCarouselList);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
