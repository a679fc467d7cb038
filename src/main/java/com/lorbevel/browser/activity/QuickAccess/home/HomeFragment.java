package com.lorbevel.browser.activity.QuickAccess.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lorbevel.browser.activity.helper.DialogHelper;
import com.lorbevel.browser.beans.AccessTokenBean;
import com.lorbevel.browser.beans.HomeAppsBean;
import com.lorbevel.browser.beans.NewsAdItemBean;
import com.lorbevel.browser.beans.NewsDataBean;
import com.lorbevel.browser.beans.NewsPointBean;
import com.lorbevel.browser.beans.PublicVibeBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.listeners.EndlessScrollListener;
import com.lorbevel.browser.storage.LocalDatabase;
import com.lorbevel.browser.preferences.AppPreferences;
import com.bs.browser.R;

import retrofit2.Response;
import com.lorbevel.browser.data.ApiCallbacks.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: a 4-column grid of quick access items followed by a news feed. The feed comes from
 * one of two news sources, chosen by the stored partner, and is refreshed by swipe, by scrolling
 * to the end, and every 5 minutes.
 */
public class HomeFragment extends Fragment {

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    HomeAppsAdapter adapter = null;
    QuickAccessListener listener;
    private AppDataRepository cache;
    private GridLayoutManager gridLayoutManager;
    private HomeFragment fragment;
    private AppPreferences preferences;
    DialogHelper loadingDialog;
    private String tag = HomeFragment.class.getName();

    private boolean loading = false;
    private boolean lastPage = false;
    private boolean refreshing = false;

    private int pageLimit = 10;
    private int pageNumber = 1;
    String currentDate;
    int retryCount = 1;
    int maxRetries = 5;

    ImageButton moveTopButton;
    RecyclerView.SmoothScroller smoothScroller;
    SimpleDateFormat dateFormat;
    static Timer refreshTimer;
    private Timer ownRefreshTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        // The hosting context must implement QuickAccessListener, or this cast throws
        // ClassCastException.
        listener = (QuickAccessListener) getContext();
        cache = AppDataRepository.getInstance(getContext());
        fragment = this;
        loadingDialog = new DialogHelper();
        preferences = AppPreferences.getInstance(getActivity());
        swipeRefresh = view.findViewById(R.id.swipeContainer);
        moveTopButton = view.findViewById(R.id.moveTop);
        if (!preferences.getCurrentRegion().equals(preferences.getPartner())) {
            preferences.setCurrentRegion(preferences.getCurrentRegion());
        }
        // Day-level text. Equal strings mean the same calendar day in the device time zone, which
        // is how the once-per-day token request is detected.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        recyclerView = view.findViewById(R.id.recyclerView);
        gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new HomeAppsAdapter(fragment, getContext(), gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            protected void loadNextPage() {
                // Each end-of-list event requests the next page quietly, with no loader and no
                // toast. Loading stays set until the page's response arrives.
                loading = true;
                pageNumber = pageNumber + 1;
                loadNews(false, false);
            }

            @Override
            public int getPageLimit() {
                return pageLimit;
            }

            @Override
            public boolean isLastPage() {
                return lastPage;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean isRefreshing() {
                return refreshing;
            }

            @Override
            public void onRefreshStarted() {
                // Stays true until resetPaging runs; nothing else in this class clears it.
                refreshing = true;
                adapter.removeLoadingItem();
                adapter.notifyDataSetChanged();

            }
        });
        gridLayoutManager.requestLayout();
        // Use the in-memory quick access items, else load them from the database into memory
        List<HomeAppsBean.QuickAccess> mList;
        // A non-empty in-memory list wins. Otherwise the database copy is loaded and copied into
        // memory so later calls in this session reuse it.
        if (cache.getHomeQuickAccess() != null && cache.getHomeQuickAccess().size() > 0) {
            mList = cache.getHomeQuickAccess();
        } else {
            mList = LocalDatabase.getInstance(getContext()).getQuickAccessItems();
            if (mList != null && !mList.isEmpty()) {
                cache.getHomeQuickAccess().addAll(mList);
            }
        }
        // Same for the cached news
        List<NewsDataBean> newsList;
        if (cache.getNews() != null && cache.getNews().size() > 0) {
            newsList = cache.getNews();
        } else {
            newsList = LocalDatabase.getInstance(getContext()).getNewsItems();
            if (newsList != null && !newsList.isEmpty()) {
                cache.getNews().addAll(newsList);
            }
        }

        // The adapter is filled from cache only when there is something to show; network responses
        // replace it later.
        if(!mList.isEmpty() || !newsList.isEmpty()){
            ArrayList<NewsAdItemBean> publicVibeList = new ArrayList<>();
            for (int i = 0; i < newsList.size(); i++) {
                // Every news path wraps items the same way, as (0, item, -1), so the adapter
                // always receives the same shape.
                publicVibeList.add(new NewsAdItemBean(0, newsList.get(i), -1));
            }
            adapter.setData(mList, publicVibeList);
            adapter.notifyDataSetChanged();
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset first so the response is handled as page 1, replacing the feed
                // instead of appending to it.
                resetPaging();
                loadNews(false, true);
                listener.onSwipeRefresh();
            }
        });
        //Call Refresh News Every 5 mins
        Handler handler = new Handler();
        // Created on the thread running onCreateView, so timer ticks are posted back to that
        // thread rather than run on the Timer thread.
        TimerTask refreshTimerTask = new RefreshTimerTask(fragment, handler);
        // The timer is static and shared by all instances. Cancelling the previous one keeps a
        // single periodic refresh running when the view is recreated.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = ownRefreshTimer = new Timer();
        // Delay 0 runs the first refresh at once; the period is 300000 ms = 5 × 60 × 1000, i.e.
        // every 5 minutes.
        refreshTimer.schedule(refreshTimerTask, 0, 300000);

        if (getContext() != null) {
            smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return -1;
                }
            };
        }
        moveTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smoothScroller.setTargetPosition(0);
                gridLayoutManager.scrollToPosition(30);
                gridLayoutManager.startSmoothScroll(smoothScroller);
                // 4 is View.INVISIBLE, used the same way throughout this class.
                moveTopButton.setVisibility(4);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                switch (newState) {
                    // For state 0 the button is hidden 2000 ms later, not at once.
                    case 0:
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moveTopButton.setVisibility(4);
                            }
                        }, 2000);
                        break;
                    case 1:
                        // While the last bound position is 15 or lower (the first 16 items), the
                        // button stays hidden.
                        if(adapter.getLastBoundPosition() <= 15){
                            moveTopButton.setVisibility(4);
                        }
                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any vertical movement shows the button. The near-top check below runs
                // afterwards, so near the top it is hidden again.
                if (dy > 0) {
                    //Scrolling down
                    moveTopButton.setVisibility(View.VISIBLE);
                } else if (dy < 0) {
                    //Scrolling up
                    moveTopButton.setVisibility(View.VISIBLE);
                }
                if(adapter.getLastBoundPosition() <= 15){
                    moveTopButton.setVisibility(4);
                }
            }
        });

        return view;
    }

    /**
     * Returns paging to page 1 with no load in progress, so the next response replaces the feed.
     */
    public void resetPaging() {
        loading = false;
        lastPage = false;
        refreshing = false;
        pageNumber = 1;
    }

    public void scrollToTop(){
        gridLayoutManager.scrollToPosition(0);
        moveTopButton.setVisibility(4);
    }


    /**
     * A cp version mismatch always goes to the listener and takes precedence. Home items are
     * reloaded only when the hs version differs or the adapter has no quick access items, and only
     * if the cp versions match.
     */
    public void checkVersion(final VersionBean.TableVersion cachedVersion, final VersionBean.TableVersion dbVersion) {
        if (!cachedVersion.getHsVersion().equals(dbVersion.getHsVersion()) || adapter == null
                || (adapter.quickAccessList != null ? adapter.quickAccessList.size() : 0) == 0) {
            if (!cachedVersion.getCpVersion().equals(dbVersion.getCpVersion())) {
                QuickAccessListener listener = (QuickAccessListener) getContext();
                listener.onVersionMismatch();
            } else {
                loadHomeItems();
            }
        }else {
            if (!cachedVersion.getCpVersion().equals(dbVersion.getCpVersion())) {
                QuickAccessListener listener = (QuickAccessListener) getContext();
                listener.onVersionMismatch();
            }
        }
    }

    /**
     * Replaces quick access items from the network. A non-zero error code, an empty list or any
     * exception leaves the memory cache, the database and the adapter as they were.
     */
    public void loadHomeItems() {
        AppDataRepository.clearRequest(new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    HomeAppsBean bean = (HomeAppsBean) response.body();
                    new StringBuilder("getHomeItems Error ").append(Integer.toString(bean.getErrorCode()));
                    if (bean.getErrorCode() == 0) {
                        new StringBuilder("getHomeItems Success ").append(Integer.toString(bean.getErrorCode()));
                        ArrayList<HomeAppsBean.QuickAccess> mList=bean.getData();
                        boolean isLoaded=!mList.isEmpty();
                        if (isLoaded) {
                            List<NewsDataBean> newsList = cache.getNews();
                            ArrayList<NewsAdItemBean> publicVibeList = new ArrayList<>();
                            for (int i = 0; i < newsList.size(); i++) {
                                publicVibeList.add(new NewsAdItemBean(0, newsList.get(i), -1));
                            }
                            // Memory and database copies are cleared before saving so the new list
                            // is not merged with old items.
                            if (cache.getHomeQuickAccess() != null && cache.getHomeQuickAccess().size() > 0) {
                                cache.getHomeQuickAccess().clear();
                            }
                            // Filled at once as well, so the state list and regional row read below
                            // already see the new items.
                            cache.getHomeQuickAccess().addAll(mList);
                            LocalDatabase.getInstance(getContext()).clearQuickAccessItems();
                            cache.saveHomeQuickAccess(getContext(), mList);
                            new StringBuilder("getHomeItems List Size ").append(mList.size());
                            adapter.setData(mList, publicVibeList);
                            adapter.notifyDataSetChanged();
                            listener.onHomeItemsLoaded();
                        }
                    } else {
                        new StringBuilder("getHomeItems Error ").append(Integer.toString(bean.getErrorCode()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
            }
        }, "open");
    }


    /**
     * Maps the stored region name to an intermediate code, then to a language id plus stored
     * language name. Example: "Telangana" → 6 → id 2, "Telugu". An unknown region gives -1, which
     * falls to Hindi, id 3.
     */
    public void loadLocalizedNews() {
        int languageCode;
        switch (preferences.getRegionName()) {
            case "All India":
                languageCode = 2;
                break;
            case "Other Indian States":
                languageCode = 1;
                break;
            case "United Kingdom":
                languageCode = 0;
                break;
            case "Delhi NCR Region":
                languageCode = 4;
                break;
            case "Andhra Pradesh":
                languageCode = 5;
                break;
            case "Telangana":
                languageCode = 6;
                break;
            case "Delhi":
                languageCode = 7;
                break;
            case "TamilNadu":
                languageCode = 8;
                break;
            case "Karnataka":
                languageCode = 9;
                break;
            case "Kerala":
                languageCode = 10;
                break;
            case "Bengali":
                languageCode = 11;
                break;
            case "West Bengal":
                languageCode = 12;
                break;
            case "Maharashtra":
                languageCode = 13;
                break;
            case "Gujarat":
                languageCode = 14;
                break;
            case "Orissa":
                languageCode = 15;
                break;
            case "Punjab":
                languageCode = 16;
                break;
            case "English":
                languageCode = 3;
                break;
            default:
                languageCode = -1;
                break;

        }
        switch (languageCode) {
            case 0:
                languageCode = 1;
                preferences.setLanguage("English");
                break;
            case 1:
                languageCode = 1;
                preferences.setLanguage("English");
                break;
            case 2:
                languageCode = 1;
                preferences.setLanguage("English");
                break;
            case 3:
                languageCode = 1;
                preferences.setLanguage("English");
                break;
            case 4:
                languageCode = 1;
                preferences.setLanguage("English");
                break;
            case 5:
                languageCode = 2;
                preferences.setLanguage("Telugu");
                break;
            case 6:
                languageCode = 2;
                preferences.setLanguage("Telugu");
                break;
            case 7:
                languageCode = 3;
                preferences.setLanguage("Hindi");
                break;
            case 8:
                languageCode = 4;
                preferences.setLanguage("Tamil");
                break;
            case 9:
                languageCode = 5;
                preferences.setLanguage("Kannada");
                break;
            case 10:
                languageCode = 6;
                preferences.setLanguage("Malayalam");
                break;
            case 11:
                languageCode = 7;
                preferences.setLanguage("Bengali");
                break;
            case 12:
                languageCode = 7;
                preferences.setLanguage("Bengali");
                break;
            case 13:
                languageCode = 8;
                preferences.setLanguage("Marathi");
                break;
            case 14:
                languageCode = 9;
                preferences.setLanguage("Gujarati");
                break;
            case 15:
                // Odia uses id 0 except for partner "pv", which gets Hindi, id 3. Punjabi below
                // follows the same rule.
                if (!preferences.getNewsProvider().equalsIgnoreCase("pv")) {
                    languageCode = 0;
                    preferences.setLanguage("Odia");
                } else {
                    languageCode = 3;
                    preferences.setLanguage("Hindi");
                }
                break;
            case 16:
                if (!preferences.getNewsProvider().equalsIgnoreCase("pv")) {
                    languageCode = 0;
                    preferences.setLanguage("Punjabi");
                } else {
                    languageCode = 3;
                    preferences.setLanguage("Hindi");
                }
                break;
            default:
                languageCode = 3;
                preferences.setLanguage("Hindi");
                break;
        }
        // Each new load starts its own retry budget.
        retryCount = 1;

        currentDate = dateFormat.format(new Date());
        new StringBuilder("Date ").append(currentDate);
        // For partner "pv" a new access token is requested once per day; other calls that day
        // reuse the stored token.
        if (preferences.getNewsProvider().equalsIgnoreCase("pv")) {
            if (!preferences.getLastFetchDate().equals(currentDate)) {
                requestAccessToken(languageCode, true, true);
            } else {
                loadPublicVibeNews(languageCode, true, true, preferences.getAccessToken());
            }
        } else {
            // Other partners use the lower-cased language name as the category.
            loadTopNews(preferences.getLanguage().toLowerCase(), true, true);
        }
    }

    /**
     * Maps the stored language name back to the id used by loadLocalizedNews. "Odia" and "Punjabi"
     * are not listed here, so they fall to 3, the same as Hindi.
     */
    public void loadNews(boolean showLoader, boolean showNotification) {
        int languageCode;
        switch (preferences.getLanguage()) {
            case "Telugu":
                languageCode = 2;
                break;
            case "English":
                languageCode = 1;
                break;
            case "Hindi":
                languageCode = 3;
                break;

            case "Tamil":
                languageCode = 4;
                break;

            case "Kannada":
                languageCode = 5;
                break;

            case "Bengali":
                languageCode = 7;
                break;

            case "Malayalam":
                languageCode = 6;
                break;
            case "Marathi":
                languageCode = 8;
                break;
            case "Gujarati":
                languageCode = 9;
                break;
            default:
                languageCode = 3;
                break;
        }
        retryCount = 1;
        currentDate = dateFormat.format(new Date());
        new StringBuilder("Date ").append(currentDate);
        if (preferences.getNewsProvider().equalsIgnoreCase("pv")) {
            if (!preferences.getLastFetchDate().equals(currentDate)) {
                requestAccessToken(languageCode, showLoader, showNotification);
            } else {
                loadPublicVibeNews(languageCode, showLoader, showNotification, preferences.getAccessToken());
            }
        } else {
            loadTopNews(preferences.getLanguage().toLowerCase(), showLoader, showNotification);
        }
    }

    /**
     * Only a successful response stores the token and the day and goes on to load news with it; a
     * non-success response does nothing further, and a failure only stops the loaders.
     */
    public void requestAccessToken(final Integer langId, final boolean showLoader, final boolean showNotification) {
        JSONObject postparams = new JSONObject();
        try {
            postparams.put("partnerName", "acme labs");
            postparams.put("secretKey", preferences.getSecretKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppDataRepository.requestNewsByName(new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    AccessTokenBean.Response tokenResponse = ((AccessTokenBean.Response) response.body());
                    preferences.setAccessToken(tokenResponse.getAcessToken());
                    // The day's token is only taken as fetched once it has come.
                    preferences.setLastFetchDate(currentDate);
                    loadPublicVibeNews(langId, showLoader, showNotification, tokenResponse.getAcessToken());
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                swipeRefresh.setRefreshing(false);
                loadingDialog.dismiss();
            }
        }, postparams.toString());

    }

    /**
     * The dialog is shown after the request is queued, and only on the first attempt, so retries
     * do not show it again.
     */
    public void loadPublicVibeNews(final Integer langId, final boolean showLoader, final boolean showNotification, String accessKey) {
        // Loading until the answer comes, so the end of the list asks for no next page meanwhile.
        loading = true;
        AppDataRepository.requestWithId(new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                loading = false;
                try {
                    if (response.code() == 200) {
                        new StringBuilder(" getPublicVibeNews Success ").append(Integer.toString(response.code()));
                        PublicVibeBean bean = (PublicVibeBean) response.body();
                        List<PublicVibeBean.BucketsBean> pvItems = bean.getBuckets();
                        ArrayList<NewsDataBean> newsList = new ArrayList<>();
                        // Only the first post of each bucket is used. A bucket whose post lacks
                        // any read field (for example an empty small-image list) throws and is
                        // skipped.
                        for (int i = 0; i < pvItems.size(); i++) {
                            try {
                                NewsDataBean newsDataBean = new NewsDataBean();
                                newsDataBean.setPostId(pvItems.get(i).getPosts().get(0).getPostId());
                                newsDataBean.setImageUrl(pvItems.get(i).getPosts().get(0).getImageUrl());
                                newsDataBean.setImageUrlSmall(pvItems.get(i).getPosts().get(0).getImageUrlSmall().get(0));
                                newsDataBean.setSource(pvItems.get(i).getPosts().get(0).getWho().getName());
                                newsDataBean.setTitle(pvItems.get(i).getPosts().get(0).getTitle());
                                newsDataBean.setPublishedDate(pvItems.get(i).getPosts().get(0).getPublishedDate());
                                newsDataBean.setGenreName(pvItems.get(i).getPosts().get(0).getGenreName());
                                newsDataBean.setLanguageId(pvItems.get(i).getPosts().get(0).getLanguageId());
                                newsDataBean.setVideoCode(pvItems.get(i).getPosts().get(0).getVideoTypeId());
                                newsList.add(newsDataBean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ArrayList<NewsAdItemBean> publicVibeList = new ArrayList<>();
                        for (int i = 0; i < newsList.size(); i++) {
                            publicVibeList.add(new NewsAdItemBean(0, newsList.get(i), -1));
                        }
                        // This path always replaces the feed and the saved news, whatever
                        // pageNumber is.
                        adapter.setData(cache.getHomeQuickAccess(), publicVibeList);
                        adapter.notifyDataSetChanged();
                        // With pageLimit 10, the response for page 10 or later marks the last page
                        // and stops further page loads.
                        if (pageNumber >= pageLimit) {
                            lastPage = true;
                        }
                        cache.clearNews(getContext());
                        cache.getNews().addAll(newsList);
                        cache.saveNews(getContext(), newsList);
                        swipeRefresh.setRefreshing(false);
                        loadingDialog.dismiss();
                        if (showNotification) {
                            Toast.makeText(getActivity(), "News Feed Updated.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        swipeRefresh.setRefreshing(false);
                        // retryCount starts at 1 and steps to 2, 3, 4, 5, so there are at most 4
                        // retries (5 attempts). The loader is dismissed when it reaches 5.
                        if (retryCount < maxRetries) {
                            retryCount = retryCount + 1;
                            new StringBuilder(" getPublicVibeNews").append(Integer.toString(response.code()))
                                    .append("Re-Try Count ").append(Integer.toString(retryCount));
                            currentDate = dateFormat.format(new Date());
                            new StringBuilder("Date ").append(currentDate);
                            // A retry re-checks the date, so crossing into a new day during
                            // retries fetches a new token first.
                            if (!preferences.getLastFetchDate().equals(currentDate)) {
                                requestAccessToken(langId, showLoader, showNotification);
                            } else {
                                loadPublicVibeNews(langId, showLoader, showNotification, preferences.getAccessToken());
                            }
                        } else if (retryCount == maxRetries) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable ex) {
                loading = false;
                swipeRefresh.setRefreshing(false);
                loadingDialog.dismiss();
            }
        }, langId, accessKey);

        if (showLoader) {
            if (retryCount == 1) {
                if (getContext() != null) {
                    loadingDialog.show(getContext(), "Please Wait...");
                }
            }
        }
    }


    /**
     * Page 1 replaces the feed and the saved news. Later pages are only appended to the adapter
     * and are not saved.
     */
    public void loadTopNews(String category, final boolean showLoader, final boolean showNotification) {
        loading = true;
        AppDataRepository.requestPaged(new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                loading = false;
                if (response.isSuccessful()) {
                    NewsPointBean bean = (NewsPointBean) response.body();
                    List<NewsPointBean.ItemsEntity> pvItems = bean.getItems();
                    new StringBuilder("Items ").append(pvItems);
                    ArrayList<NewsDataBean> newsList = new ArrayList<>();
                    for (int i = 0; i < pvItems.size(); i++) {
                        try {
                            NewsDataBean newsDataBean = new NewsDataBean();
                            // The first image fills both image fields. An item without images
                            // throws and is skipped.
                            newsDataBean.setPostId(pvItems.get(i).getMwu());
                            newsDataBean.setImageUrl(pvItems.get(i).getImages().get(0));
                            newsDataBean.setImageUrlSmall(pvItems.get(i).getImages().get(0));
                            newsDataBean.setSource(pvItems.get(i).getPn());
                            newsDataBean.setTitle(pvItems.get(i).getHl());
                            newsDataBean.setPublishedDate(pvItems.get(i).getDl());
                            newsList.add(newsDataBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ArrayList<NewsAdItemBean> publicVibeList = new ArrayList<>();
                    for (int i = 0; i < newsList.size(); i++) {
                        publicVibeList.add(new NewsAdItemBean(0, newsList.get(i), -1));
                    }
                    if (pageNumber == 1) {
                        adapter.setData(cache.getHomeQuickAccess(), publicVibeList);
                        adapter.notifyDataSetChanged();
                        cache.clearNews(getContext());
                        cache.getNews().addAll(newsList);
                        cache.saveNews(getContext(), newsList);
                    } else {
                        adapter.appendNewsItems(publicVibeList);
                        adapter.notifyDataSetChanged();

                        if (pageNumber >= pageLimit) {
                            lastPage = true;
                        }
                    }

                    swipeRefresh.setRefreshing(false);
                    loadingDialog.dismiss();
                    if (showNotification) {
                        Toast.makeText(getActivity(), "News Feed Updated.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                    // Same retry budget as loadPublicVibeNews: at most 4 repeats, using the
                    // current stored language rather than the original category.
                    if (retryCount < maxRetries) {
                        retryCount = retryCount + 1;
                        new StringBuilder(" getPublicVibeNews").append(Integer.toString(response.code()))
                                .append("Re-Try Count ").append(Integer.toString(retryCount));
                        loadTopNews(preferences.getLanguage().toLowerCase(), showLoader, showNotification);
                    } else if (retryCount == maxRetries) {
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                loading = false;
                swipeRefresh.setRefreshing(false);
                loadingDialog.dismiss();
            }
        }, category, "top-news", pageNumber);


    }

    @Override
    public void onDestroy() {
        // Stops the shared periodic refresh while it is still the one this fragment started, so no
        // load runs against this fragment after it is destroyed and a newer one's keeps running.
        if (refreshTimer == ownRefreshTimer) refreshTimer.cancel();
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Ad views are detached before the view hierarchy is torn down.
            adapter.detachAdViews();
        }
        super.onDestroyView();
    }

    /**
     * 4 is the id that "Tamil" maps to in loadNews and loadLocalizedNews.
     */
    public static boolean isTamilCode(int code) {
        return code == 4;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the adapter's language dialog; does nothing before the adapter exists.
     */
    public void pauseAdapter() {
        if (adapter != null) {
            adapter.showLanguageDialog();
        }

    }

    /**
     * Shows the adapter's state dialog; does nothing before the adapter exists.
     */
    public void resumeAdapter() {
        if (adapter != null) {
            adapter.showStateDialog();
        }

    }
}
