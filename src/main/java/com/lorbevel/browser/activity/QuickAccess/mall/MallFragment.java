/*
 * Hosts one category page of the store: it reads the cached top-tab records, keeps those of its
 * category and feeds them to a MallAdapter on a four-column grid. onCreateView reads the category
 * back from the fragment arguments. It also creates the repository and adapter that reloadTabs
 * later reuses. onVersionChanged acts when the top-tabs table version differs. It fetches fresh
 * records and replaces the in-memory and database copies. It then waits for the database executor
 * and asks the host activity, through QuickAccessListener, to refresh its top tabs.
 */
package com.lorbevel.browser.activity.QuickAccess.mall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbevel.browser.beans.TopTabsBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.storage.LocalDatabase;
import com.bs.browser.R;

import com.lorbevel.browser.data.ApiCallbacks;
import retrofit2.Response;

import java.util.List;

public class MallFragment extends Fragment {
    RecyclerView recyclerView;
    MallAdapter adapter;
    GridLayoutManager layoutManager;
    List<TopTabsBean.DataEntity> tabs,cachedTabs;
    String category;
    AppDataRepository repository;
    String tag = MallFragment.class.getName();
    /**
     * The field is set for immediate use, but onCreateView overwrites it from the arguments.
     */
    public static Fragment newInstance(String category) {
        MallFragment fragment = new MallFragment();
        fragment.category = category;
        // Also kept in the arguments, which the system hands back when it makes the page again.
        Bundle arguments = new Bundle();
        arguments.putString("category", category);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mall, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_mall);
        repository = AppDataRepository.getInstance(getContext());
        // Loads the tabs of every category; they are filtered to this page's category further
        // down.
        cachedTabs = repository.loadTopTabs(getActivity());

        // The column count of 4 must match the full-row span of 4 that MallAdapter gives banners.
        layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.requestLayout();
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets this same layout manager so updateItems can set the span lookup on it.
        adapter = new MallAdapter(getContext(), layoutManager);
        recyclerView.setAdapter(adapter);

        // Requires the fragment to have been made through newInstance, whose arguments hold the
        // category.
        category = getArguments().getString("category");
        tabs = AppDataRepository.filterTopTabsByCategory(category, cachedTabs);

        // With no matching records the adapter is left untouched and the page stays empty.
        if (tabs != null && !tabs.isEmpty()) {
            adapter.updateItems(tabs);
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    /**
     * Only the top-tabs version is compared, and equals is called on the old one, so it must be
     * non-null. The request completes through a callback that uses getActivity and getContext, so
     * the fragment must still be attached when the response arrives.
     */
    public final void onVersionChanged(VersionBean.TableVersion oldVersion, VersionBean.TableVersion newVersion) {

        if (!oldVersion.getTtversion().equals(newVersion.getTtversion())) {
            AppDataRepository.requestTopTabs(new ApiCallbacks.ResponseCallback() {
                @Override
                public final void onResponse(Response response) {
                    if (response.isSuccessful()) {
                        try{
                            // The body is cast to TopTabsBean. Any exception in this block,
                            // including a failed cast or an interrupted wait, is caught and
                            // printed, and the refresh below is then skipped.
                            List<TopTabsBean.DataEntity> modelList = ((TopTabsBean) response.body()).getData();
                            FragmentActivity activity = getActivity();
                            // The in-memory list and the database are both emptied before the
                            // save, so no old records mix with the new ones.
                            if (repository.getTopTabs() != null && repository.getTopTabs().size() > 0) {
                                repository.getTopTabs().clear();
                            }
                            LocalDatabase.getInstance(activity).clearTopTabs();
                            repository.saveTopTabs(getActivity(), modelList);
                            // The save refills the cache on the database executor; waiting for
                            // it lets the host's reload below read the new set.
                            LocalDatabase.getExecutor().submit(new Runnable() { public void run() { } }).get();
                            ((QuickAccessListener)getContext()).refreshTopTabs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public final void onFailure(Throwable throwable) {
                    new StringBuilder("TopTabs Api Failed").append(throwable.getMessage());
                }
            }, "open");
        }
    }
    /**
     * Repeats the onCreateView load. It must only run after onCreateView, which sets adapter and
     * repository.
     */
    public final void reloadTabs() {
        // As in onCreateView, an empty result leaves the adapter showing its previous entries.
        cachedTabs = repository.loadTopTabs(getActivity());
        tabs = AppDataRepository.filterTopTabsByCategory(category, cachedTabs);

        if (tabs != null && !tabs.isEmpty()) {
            adapter.updateItems(tabs);
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
