/*
 * Shows one news topic as an endlessly paged list that refreshes itself, using NewsFeedAdapter.
 * onCreateView resets the paging fields, requests page 1 through loadNews, attaches the adapter
 * and starts a shared 30-minute refresh timer. The endless scroll listener, swipe-to-refresh and
 * the timer each adjust pageNumber, retryCount and the loading, endReached and refreshing flags
 * before calling loadNews. loadNews replaces the adapter's items for page 1, appends later pages
 * ahead of a fresh progress row, and retries unsuccessful responses before switching to English.
 * Picking a language and Retry notify the parent pager's adapter, and scroll events toggle the
 * move-to-top and language buttons.
 */
package com.lorbevel.browser.activity.QuickAccess.News;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.browser.activity.dialog.DialogUtils;
import com.lorbevel.browser.listeners.EndlessScrollListener;
import com.lorbevel.browser.beans.NewsPointBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;

import com.lorbevel.browser.data.ApiCallbacks;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsTopicFragment extends Fragment {
    String logTag = NewsTopicFragment.class.getSimpleName();
    RecyclerView recyclerView;
    ImageButton moveTopButton;
    ImageButton languageButton;
    LinearLayout noConnectionView;
    FrameLayout rootLayout;
    Button retryButton;
    NewsFeedAdapter adapter;
    List<NewsPointBean.ItemsEntity> newsItems;
    String selectedLanguage;
    AppPreferences settings;
    AppDataRepository repository;
    SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager layoutManager;
    private String topic;
    RecyclerView.SmoothScroller smoothScroller;
    /**
     * retryCount counts attempts for the current page, starting at 1; every path that starts a new
     * request sets it back to 1 before calling loadNews.
     */
    int retryCount = 1;
    int maxRetries = 3;
    /**
     * loading stays true from the start of a request until its callback, and the endless scroll
     * listener reads it through isLoading. endReached stops paging once pageNumber reaches
     * maxPages.
     */
    boolean loading = false;
    boolean endReached = false;
    boolean refreshing = false;
    private int maxPages = 10;
    /**
     * 1-based page index sent with every request and read again when the response arrives, to
     * choose between replacing and appending.
     */
    int pageNumber = 1;
    /**
     * Static, so every instance shares it; ownRefreshTimer records which timer this instance
     * created, for the check in onDestroy.
     */
    static Timer refreshTimer;
    private Timer ownRefreshTimer;

    /**
     * The topic goes straight into the field; a "topic" entry in the arguments, when present,
     * replaces it in onCreateView.
     */
    public static Fragment newInstance(String topic) {
        NewsTopicFragment newsTopicFragment = new NewsTopicFragment();
        newsTopicFragment.topic = topic;
        return newsTopicFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_topics, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.topic_recyclerView);
        moveTopButton = (ImageButton) rootView.findViewById(R.id.moveTop);
        languageButton = (ImageButton) rootView.findViewById(R.id.langauge_button);
        noConnectionView = (LinearLayout) rootView.findViewById(R.id.no_connection);
        rootLayout = (FrameLayout) rootView.findViewById(R.id.rootView);
        retryButton = (Button) rootView.findViewById(R.id.retryButton);
        settings = AppPreferences.getInstance(getActivity());
        repository = AppDataRepository.getInstance(getActivity());
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        Bundle bundle = getArguments();
        if (bundle != null) {
            topic = bundle.getString("topic");
        }
        // A rebuilt page (language change, Retry) keeps this instance, so it starts again at page 1.
        pageNumber = 1;
        endReached = false;
        refreshing = false;
        retryCount = 1;
        loadNews(settings.getNewsLanguage().toLowerCase(), false);
        adapter = new NewsFeedAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        if (getContext() != null) {
            // Snapping to the start makes the smooth scroll stop with the target row at the top
            // edge, not just inside the viewport.
            smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected final int getVerticalSnapPreference() {
                    return SNAP_TO_START;
                }
            };
        }
        // Reloads the first page every 30 minutes; only one timer runs at a time.
        final Handler handler = new Handler();
        TimerTask refreshTask = new TimerTask() {
            @Override
            public final void run() {
                // A TimerTask runs on the Timer's own thread, so the work is posted to a Handler
                // created on the thread that ran onCreateView, where loadNews and the views may be
                // touched.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            loading = false;
                            endReached = false;
                            refreshing = false;
                            pageNumber = 1;
                            retryCount = 1;
                            loadNews(settings.getNewsLanguage().toLowerCase(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // Creating a new page cancels the timer started by the page before it, so only the newest
        // page refreshes automatically.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = ownRefreshTimer = new Timer();
        // A delay of 0 makes the first run fire at once, and then every 1,800,000 ms (30 × 60 ×
        // 1000).
        refreshTimer.schedule(refreshTask, 0L, 30 * 60 * 1000L);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            protected final void loadNextPage() {
                // Moves on to the next page; that load's response then strips the progress row and
                // appends the new items.
                pageNumber++;
                retryCount = 1;
                loadNews(settings.getNewsLanguage().toLowerCase(), false);
            }

            @Override
            public final int getPageLimit() {
                return maxPages;
            }
            @Override
            public final boolean isLastPage() {
                return endReached;
            }
            @Override
            public final boolean isLoading() {
                return loading;
            }
            @Override
            public final boolean isRefreshing() {
                return refreshing;
            }
            @Override
            public final void onRefreshStarted() {
                // refreshing stays true until a swipe refresh or a timer run resets it; the
                // adapter's last row is dropped before redrawing.
                refreshing = true;
                adapter.removeLastItem();
                adapter.notifyDataSetChanged();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Resets every paging field before reloading page 1, and passes true so that a
                // success shows the "News Feed Updated." toast.
                loading = false;
                endReached = false;
                refreshing = false;
                pageNumber = 1;
                retryCount = 1;
                loadNews(settings.getNewsLanguage().toLowerCase(), true);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With a network, the pager adapter of the enclosing NewsFragment is notified, or
                // that of NewsTopicActivity when there is no parent fragment, so the host activity
                // must then be a NewsTopicActivity. Without a network the no-connection view takes
                // the place of the content.
                if (getActivity() != null && AppUtils.isNetworkAvailable(getActivity())) {
                    NewsFragment newsFragment = (NewsFragment) getParentFragment();
                    if (newsFragment != null) {
                        newsFragment.pagerAdapter.notifyDataSetChanged();
                    } else {
                        ((NewsTopicActivity) getActivity()).pagerAdapter.notifyDataSetChanged();
                    }
                    rootLayout.setVisibility(View.VISIBLE);
                    noConnectionView.setVisibility(View.GONE);
                } else {
                    rootLayout.setVisibility(View.GONE);
                    noConnectionView.setVisibility(View.VISIBLE);
                }

            }
        });
        moveTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // smoothScroller is created only when getContext() was non-null in onCreateView.
                // Otherwise it is null here.
                smoothScroller.setTargetPosition(0);
                // Jumping to row 30 first means the animated scroll to row 0 starts from there, so
                // it stays short however far down the list was.
                layoutManager.scrollToPosition(30);
                layoutManager.startSmoothScroll(smoothScroller);
                moveTopButton.setVisibility(View.INVISIBLE);
            }
        });
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.home_statelist_popup);
                    final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                    TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
                    dialogTitle.setText("Select News Language");
                    final ArrayAdapter categoryAdapter = new ArrayAdapter(getActivity(),
                            R.layout.listview_language_item);
                    List<String> languages = new ArrayList<>();
                    languages.add("Bengali");
                    languages.add("English");
                    languages.add("Gujarati");
                    languages.add("Hindi");
                    languages.add("Kannada");
                    languages.add("Malayalam");
                    languages.add("Marathi");
                    languages.add("Tamil");
                    languages.add("Telugu");
                    languages.add("Nepali");
                    languages.add("Odia");
                    languages.add("Punjabi");
                    languages.add("Urdu");
                    languages.add("Asamiya");
                    List<String> countryLangs = new ArrayList<>();
                    countryLangs.add("Bengali");
                    countryLangs.add("English");
                    countryLangs.add("Hindi");
                    // A country setting of "India" gets all fourteen languages; every other
                    // country gets Bengali, English and Hindi.
                    if (settings.getCountry().equals("India")) {
                        for (int i = 0; i < languages.size(); i++) {
                            categoryAdapter.add(languages.get(i));
                        }
                    } else {
                        for (int j = 0; j < countryLangs.size(); j++) {
                            categoryAdapter.add(countryLangs.get(j));
                        }
                    }
                    listView.setAdapter(categoryAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public final void onItemClick(AdapterView<?> parent, View view, int position,
                                                      long id) {
                            // The chosen name is saved as listed, with its capital letter; each
                            // request lower-cases it before sending.
                            selectedLanguage = (String) categoryAdapter.getItem(position);
                            settings.setNewsLanguage(selectedLanguage);
                            settings.setNewsLanguageChanged(true);
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                NewsFragment newsFragment = (NewsFragment) getParentFragment();
                                if (newsFragment != null) {
                                    newsFragment.pagerAdapter.notifyDataSetChanged();
                                } else {
                                    ((NewsTopicActivity) getActivity()).pagerAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Please check the Network Connection",
                                        Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    });
                    // The dialog is set up and shown only when it has a window; otherwise nothing
                    // appears.
                    if (dialog.getWindow() != null) {
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        DialogUtils.configureDialog(getActivity(), dialog);
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Each time scrolling stops, a hide is posted for 2000 ms later, so the
                        // move-to-top button fades out after the list comes to rest.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                moveTopButton.setVisibility(View.INVISIBLE);
                            }
                        }, 2000);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Both thresholds test the adapter's last bound position: at 15 or below
                        // the language button shows and move-to-top hides, and at 15 or above the
                        // language button goes, so at exactly 15 both end up hidden.
                        if (adapter.getLastBoundPosition() <= 15) {
                            moveTopButton.setVisibility(View.INVISIBLE);
                            languageButton.setVisibility(View.VISIBLE);
                        }
                        if (adapter.getLastBoundPosition() >= 15) {
                            languageButton.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Either scroll direction shows move-to-top; the position checks below can hide it
                // again in the same call.
                if (dy > 0) {
                    moveTopButton.setVisibility(View.VISIBLE);
                } else if (dy < 0) {
                    moveTopButton.setVisibility(View.VISIBLE);
                }
                if (adapter.getLastBoundPosition() <= 15) {
                    moveTopButton.setVisibility(View.INVISIBLE);
                    languageButton.setVisibility(View.VISIBLE);
                }
                if (adapter.getLastBoundPosition() >= 15) {
                    languageButton.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    final void loadNews(String language, final boolean showToast) {
        // Set before the request so that the endless scroll listener sees a load in progress and
        // does not ask for another page.
        loading = true;
        // topic is lower-cased in place, so later requests reuse the lower-cased value; a null
        // topic is passed on as null.
        if (topic != null) {
            topic = topic.toLowerCase();
        }
        AppDataRepository.requestNewsPointNews(new ApiCallbacks.ResponseCallback() {
            @Override
            public final void onResponse(Response response) {
                loading = false;
                try {
                    if (response.isSuccessful()) {
                        NewsPointBean newsPointBean = (NewsPointBean) response.body();
                        newsItems = newsPointBean.getItems();
                        // pageNumber is read when the response arrives, so it reflects any change
                        // made after the request was sent.
                        if (pageNumber == 1) {
                            List<Object> list = new ArrayList<Object>(AppDataRepository.buildNewsItems(newsItems));
                            // An empty first page leaves the old items on screen rather than
                            // blanking the list.
                            if (!list.isEmpty()) {
                                if (adapter.items != null) {
                                    adapter.items.clear();
                                }
                                adapter.items = new ArrayList<>(list);
                            }
                        } else {
                            // Replace the progress row with the new page and a fresh progress row.
                            adapter.removeLastItem();
                            // Later pages append the raw items without passing them through
                            // buildNewsItems.
                            adapter.items.addAll(newsItems);
                            adapter.items.add(new NewsFeedAdapter.LoadingMarker());
                        }
                        adapter.notifyDataSetChanged();
                        swipeRefresh.setRefreshing(false);
                        // With maxPages at 10, the response that arrives while pageNumber is 10 or
                        // more sets endReached, and paging stops.
                        if (pageNumber >= maxPages) {
                            endReached = true;
                        }
                        if (showToast) {
                            Toast.makeText(getActivity(), "News Feed Updated.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (retryCount < maxRetries) {
                        // Retry with the saved language, then fall back to English.
                        retryCount++;
                        loadNews(settings.getNewsLanguage().toLowerCase(), false);
                    } else if (retryCount == maxRetries) {
                        retryCount++;
                        loadNews("english", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onFailure(Throwable t) {
                // A transport failure only clears loading and the refresh spinner; unlike an
                // unsuccessful response, it is not retried.
                loading = false;
                swipeRefresh.setRefreshing(false);
            }
        }, language, topic, pageNumber);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Preferences are fetched again each time the page becomes visible, and the no-connection
        // view replaces the content when offline; bringing the content back goes through the Retry
        // button.
        if (isVisibleToUser && getActivity() != null) {
            settings = AppPreferences.getInstance(getActivity());
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                rootLayout.setVisibility(View.GONE);
                noConnectionView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // refreshTimer is static: it is cancelled only while it is still the one this instance
        // started, so another page's refresh keeps running.
        if (refreshTimer == ownRefreshTimer) refreshTimer.cancel();
    }
}
