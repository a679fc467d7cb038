/*
 * Fills a grid-based RecyclerView on the home screen from one flat list of mixed objects: language
 * and state headers, regional app rows, news cards, two kinds of ad slots, plain app icons and a
 * trailing loader. setData builds that list through the repository, picks the state, recreates the
 * ad views and installs a span lookup so that every row except plain icons spans 4 columns.
 * getItemViewType maps each entry's class, and for news and ad beans its type, to a view type. Ad
 * view types carry the ad slot in their last digit. Clicks go to the hosting context as a
 * QuickAccessListener, open state and language dialogs that ask the fragment to reload, or start a
 * news pager. appendNewsItems adds news pages and expects setData to have run first and the list
 * to end with a LoadingItem.
 */
package com.lorbevel.browser.activity.QuickAccess.home;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.browser.activity.FullScreenWebApp.WebViewPagerActivity;
import com.lorbevel.browser.activity.QuickAccess.QuickAccessManager;
import com.lorbevel.browser.activity.ads.AdAwareAdapter;
import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.activity.dialog.DialogUtils;
import com.lorbevel.browser.analytics.Analytics;
import com.lorbevel.browser.beans.HomeAppsBean;
import com.lorbevel.browser.beans.NewsAdItemBean;
import com.lorbevel.browser.beans.NewsPagerBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.AppUtils;
import com.lorbevel.browser.utils.StreamUtils;
import com.lorbevel.browser.view.CustomAdWebView;
import com.bs.browser.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvero.android.ads.api.VmaxAdView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter used to display icons on the Home screen.
 */
@SuppressWarnings("unchecked")
public class HomeAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        AdAwareAdapter {

    private static final String TAG = HomeAppsAdapter.class.getSimpleName();
    /**
     * Every constant is below 10, so viewType/10 is 0 for each of them and none can match the ad
     * checks in onCreateViewHolder, which look for 5 or 6 in the tens digit.
     */
    private static final int TYPE_HEADER_LANGUAGE = 0, TYPE_HEADER_STATE = 1, TYPE_DEFAULT = 2, TYPE_ITEM = 3, TYPE_CONTENT = 4,TYPE_PROGRESS = 7;

    HomeFragment fragment;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Written on every bind, so it holds whichever position RecyclerView bound most recently.
     */
    private int boundPosition;
    /**
     * Index of the clicked story among news-only entries, with ads not counted; it is passed to
     * the pager as its start page.
     */
    private int newsPosition;
    private AppPreferences settings;
    private GridLayoutManager layoutManager;
    private AppDataRepository dataManager;
    /**
     * selectedState starts from preferences and may be replaced in setData; selectedTitle is
     * overwritten by each icon click and then used for analytics.
     */
    private String selectedState,selectedLanguage,selectedTitle;

    /**
     * Read from a raw resource only in the constructor and only when the news provider is "np";
     * WebView ad rows load this string as their HTML.
     */
    private String regionalAdHtml;
    private String advertisingId;

    private QuickAccessListener navigator;

    /**
     * Private copies made in setData; newsList also grows in appendNewsItems, and news clicks read
     * it to build the pager pages.
     */
    List<HomeAppsBean.QuickAccess> quickAccessList = null;
    List<NewsAdItemBean> newsList = null;

    /**
     * The adapter's data; each entry's runtime class decides both its view type and its span.
     */
    List<Object> items = new ArrayList<>();

    /**
     * Sorted in setData and listed in the state dialog; it is replaced by whatever the repository
     * returns, possibly null.
     */
    List<String> states = new ArrayList<>();
    private boolean stateFound = false;
    /**
     * Holds the state dialog once it has been opened, and is also passed to each regional row's
     * QuickAccessAdapter, so before that it is null.
     */
    Dialog dialog = null;

    /**
     * Indexed by ad slot, the last digit of a Vmax view type; loadAdViews creates one view per
     * configured news ad.
     */
    ArrayList<VmaxAdView> adViews = new ArrayList<>();

    public HomeAppsAdapter(HomeFragment fragment, Context context, GridLayoutManager layoutManager) {
        this.context = context;
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        settings = AppPreferences.getInstance(context);
        this.layoutManager = layoutManager;

        // The context must implement QuickAccessListener, otherwise this cast throws
        // ClassCastException and the adapter cannot be built.
        navigator = (QuickAccessListener) context;
        dataManager =  AppDataRepository.getInstance(context);
        advertisingId = settings.getAdvertisingId();

        //load Regional Ad Template once
        if (settings.getNewsProvider().equalsIgnoreCase("np")) {
            // The ad template is read once here instead of on each bind; the raw resource chosen
            // depends on the partner-build flag.
            regionalAdHtml = StreamUtils.readToString(
                    AppUtils.isPartnerBuild() ? context.getResources().openRawResource(R.raw.venus_micromax_300x250)
                            : context.getResources().openRawResource(R.raw.venus_300x250));
        }
    }

    /**
     * Resolves the state, swaps in fresh copies of the inputs, recreates the ad views, asks the
     * repository for the merged home list and installs a span lookup for it; it does not notify
     * the RecyclerView itself.
     */
    public void setData(List<HomeAppsBean.QuickAccess> quickAccessList,ArrayList<NewsAdItemBean> newsList){
        selectedState       = settings.getSelectedState();
        // Reset so a match from an earlier call cannot hide a missing state now.
        stateFound          = false;

        // The old lists are cleared and replaced by copies, so later appends change only the
        // adapter's copies and never the caller's lists.
        if(this.quickAccessList != null) this.quickAccessList.clear();
        this.quickAccessList = new ArrayList<>(quickAccessList);

        if(this.newsList != null) this.newsList.clear();
        this.newsList        = new ArrayList<>(newsList);

        // When the repository returns null, the saved state is kept as is.
        states               = dataManager.getStateNames();

        //Fall back to the first state when the saved one is not in the list
        if(states!=null) {
            // Sorting makes the fallback the alphabetically first name: a saved "Goa" missing from
            // ["Kerala", "Assam"] becomes "Assam".
            Collections.sort(states);

            // No break, so the loop always scans the whole list; any equal name sets the flag, and
            // the comparison is case-sensitive.
            for (int i = 0; i < states.size(); i++) {
                if (states.get(i).equals(selectedState))
                    stateFound = true;
            }

            if (!stateFound)
                selectedState = states.get(0);   //first state of sorted list
        }

        //regenerate a whole list of quickAccess and NewsItems
        detachAdViews();
        // Old ad views are first removed from their parents and new ones are then made, so the ad
        // slots in the list built next index fresh views.
        loadAdViews();

        // The fallback state goes to the repository but is not written back to preferences here.
        final ArrayList<Object> homeItems = new ArrayList<>(dataManager.buildHomeItems(selectedState,this.quickAccessList,this.newsList));

        // An empty result leaves the previous items and span lookup in place.
        if(!homeItems.isEmpty()){

            // This lookup captures homeItems, so appendNewsItems installs its own lookup once
            // items grows past this snapshot.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // Positions past the snapshot get 0 spans.
                    if (position>=homeItems.size()){
                        return 0;
                    } else if(homeItems.get(position) instanceof String
                            || homeItems.get(position) instanceof QuickAccessItem
                            || homeItems.get(position) instanceof StateItem
                            || homeItems.get(position) instanceof NewsAdItemBean
                            || homeItems.get(position) instanceof  LoadingItem) {
                        // Headers, regional rows, news and ad beans and the loader take 4 spans;
                        // everything else, such as a plain icon bean, takes 1, so icons share a
                        // row.
                        return 4;
                    } else {
                        return 1;
                    }
                }
            });

            if (this.items != null) this.items.clear();
            // The new list is copied, so the repository's list and the adapter's list never alias.
            this.items = new ArrayList<>(homeItems);
        }
    }

    /**
     * Replaces the ad views with getNewsAdCount new ones; a count of 0 leaves the list empty.
     */
    private void loadAdViews() {
        if (adViews != null)adViews.clear();
        adViews = new ArrayList<>();
        int adCount = settings.getNewsAdCount();
        for(int i=0;i<adCount;i++){
            AdManager.getInstance(context);
            VmaxAdView vmaxAdView = AdManager.createAdView(this);
            adViews.add(vmaxAdView);
        }
    }

    /**
     * Takes every ad view out of its current parent, because an Android view can have only one
     * parent and addView throws IllegalStateException for a child that is still attached.
     */
    public void detachAdViews(){
        if ((!adViews.isEmpty())){
            for(int i=0;i<adViews.size();i++){
                if(adViews.get(i)!=null){
                    if(adViews.get(i).getParent()!=null){
                        ((ViewGroup)adViews.get(i).getParent()).removeView(adViews.get(i));
                    }
                }
            }
        }
    }

    /**
     * Creates ViewHolder for building a Row in Recyclerview.
     * <p/>
     * The Position of the ViewHolder available in the ViewHolder object
     */
    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type that matches none of the branches returns null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType==TYPE_DEFAULT) {       //default icons
            View menuItemView = inflater.inflate(R.layout.home_apps_default_item_layout, parent, false);
            viewHolder = new QuickAccessHolder(menuItemView);
        } else if (viewType==TYPE_ITEM) {   //sectionedList
            View section = inflater.inflate(R.layout.home_regional_apps_recycleview, parent, false);
            viewHolder = new RegionalAppsHolder(section);
        } else if(viewType==TYPE_HEADER_LANGUAGE){  //languageHeader
            View headerLang = inflater.inflate(R.layout.home_apps_default_list_header, parent, false);
            viewHolder = new LanguageHeaderHolder(headerLang);
        } else if(viewType==TYPE_HEADER_STATE){
            View headerState = inflater.inflate(R.layout.home_apps_default_list_city_header, parent, false);
            viewHolder = new CityHeaderHolder(headerState);
        } else if(viewType==TYPE_CONTENT){
            View newsCard = inflater.inflate(R.layout.home_imageview_item, parent, false);
            viewHolder = new NewsCardHolder(newsCard);
        } else if(viewType/10==5) {   //Vmax ad, the last digit is the ad position
            final int position = viewType % 10;
            LinearLayout vmaxAdView = (LinearLayout) inflater.inflate(R.layout.home_adparent_item, parent, false);
            viewHolder = new VmaxAdHolder(vmaxAdView);
            ((VmaxAdHolder) viewHolder).adPosition = position;
        } else if(viewType/10==6){
            // Decodes WebView ad types the same way, so 62 gives slot 2.
            final int position = viewType % 10;
            LinearLayout webViewAdView = (LinearLayout) inflater.inflate(R.layout.home_webview_adparent_item, parent, false);
            viewHolder = new WebViewAdHolder(webViewAdView);
            ((WebViewAdHolder) viewHolder).position = position;
        } else if(viewType==TYPE_PROGRESS){
            View progress = inflater.inflate(R.layout.item_progress, parent, false);
            viewHolder = new ProgressViewHolder(progress);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the checks matters: entries that match no class, such as a plain
        // HomeAppsBean.QuickAccess, fall through to TYPE_DEFAULT and are bound as icons.
        if (items.get(position) instanceof String) {
            return TYPE_HEADER_LANGUAGE;
        } else if(items.get(position) instanceof StateItem){
            return TYPE_HEADER_STATE;
        } else if(items.get(position) instanceof  NewsAdItemBean){

            // For news beans, type 0 is a story, 2 a Vmax ad and 3 a WebView ad.
            if(((NewsAdItemBean) items.get(position)).getType()==0) {         //NewsItem

                return TYPE_CONTENT;

            }else if(((NewsAdItemBean) items.get(position)).getType()==2) {   //Vmax Ad Item

                // The ad slot is encoded into the view type, so slot 2 gives 52; holders are
                // therefore only recycled within the same slot.
                return ((NewsAdItemBean) items.get(position)).getAdPosition() + 50;

            }else if(((NewsAdItemBean) items.get(position)).getType()==3) {   //WebView Ad Item

                // WebView ads add 60 instead, so slot 2 gives 62.
                return ((NewsAdItemBean) items.get(position)).getAdPosition() + 60;

            } else{
                return -1;  //default viewtype
            }
        } else if(items.get(position) instanceof QuickAccessItem){
            return TYPE_ITEM;
        } else if(items.get(position) instanceof LoadingItem){
            return TYPE_PROGRESS;
        }  else{
            return TYPE_DEFAULT;
        }
    }

    /**
     * returns the position of the Last bounded item
     */
    public int getLastBoundPosition() {
        return boundPosition;
    }

    /**
     * Binds data to the ViewHolder that is recycled.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Recorded before any branch, whatever the row's type.
        boundPosition = position;
        if (holder instanceof LanguageHeaderHolder) {
            LanguageHeaderHolder languageHolder = (LanguageHeaderHolder) holder;

            // Both views open the same dialog and log the same event, so tapping either the
            // language name or the change-language row behaves the same.
            languageHolder.languageView.setAllCaps(true);
            languageHolder.headerView.setAllCaps(true);
            languageHolder.languageView.setText(settings.getLanguage());
            languageHolder.headerView.setText(fragment.getResources().getString(R.string.home_fragment_change_language));

            languageHolder.changeLanguageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLanguageDialog();
                    Analytics.logEvent("Change language", "Browser_Regional");
                }
            });

            languageHolder.languageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLanguageDialog();
                    Analytics.logEvent("Change language", "Browser_Regional");
                }
            });

        } else if (holder instanceof CityHeaderHolder) {
            CityHeaderHolder cityHeaderHolder = (CityHeaderHolder) holder;
            // The cast holds because CityHeaderHolder is created only for StateItem entries.
            final StateItem stateItem = (StateItem) items.get(position);
            cityHeaderHolder.cityNameView.setText(stateItem.text);

            cityHeaderHolder.stateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStateDialog();
                    Analytics.logEvent("State select","Browser_Regional");
                }
            });

            cityHeaderHolder.seeAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // A new see-all dialog is built on every click, with a 3-column grid and a
                        // QuickAccessAdapter created with the flag set to true.
                        Dialog seeAllDialog = new Dialog(context);
                        seeAllDialog.setContentView(R.layout.home_seeall_popup);
                        seeAllRecycler = (RecyclerView) seeAllDialog.findViewById(R.id.recyclerView);
                        dialogTitle = (TextView)seeAllDialog.findViewById(R.id.dialog_title);
                        // The title uses the adapter's selectedState, which may be the sorted
                        // fallback instead of the saved value.
                        dialogTitle.setText(selectedState);

                        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
                        seeAllRecycler.setLayoutManager(layoutManager);
                        QuickAccessAdapter quickAccessAdapter = new QuickAccessAdapter(context, seeAllDialog,true);
                        seeAllRecycler.setAdapter(quickAccessAdapter);

                        // The dialog is shown only when it has a window.
                        if(seeAllDialog.getWindow()!=null) {
                            seeAllDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            DialogUtils.configureDialog(context, seeAllDialog);
                            seeAllDialog.show();
                        }
                    } catch (Exception e) {
                        // Failures are only printed, and the click is still logged below.
                        e.printStackTrace();
                    }

                    Analytics.logEvent(stateItem.text, "Browser_Regional");
                }
            });

        }else if (holder instanceof NewsCardHolder) {
            NewsCardHolder newsCardHolder = (NewsCardHolder) holder;

            final NewsAdItemBean newsItem = (NewsAdItemBean) items.get(position);
            String imageUrl = newsItem.getNewsData().getImageUrl();
            String videoCode = newsItem.getNewsData().getVideoCode();
            String publishedDate = newsItem.getNewsData().getPublishedDate();
            SimpleDateFormat sdf, newsDateSdf;

            // The two news providers send dates in different formats, so each branch parses its
            // own and produces ageMillis.
            try {
                if (settings.getNewsProvider().equalsIgnoreCase("pv")) {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    String timeStamp = sdf.format(new Date());

                    Date published = sdf.parse(publishedDate);
                    Date now = sdf.parse(timeStamp);
                    long istOffset = (19800 * 1000L);//5 h 30 min
                    // The offset is taken off the age: if the device reads 18:00:00 and the story
                    // says 12:00:00 the same day, the age is 6 h minus 5 h 30 min, or 30 min.
                    ageMillis = (now.getTime()) - (published.getTime() + istOffset);
                } else {
                    // The pattern matches Date.toString output, such as a weekday, month, day,
                    // time, zone and year.
                    newsDateSdf = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.US);
                    String timeStamp = newsDateSdf.format(new Date());//current date
                    // "IST" is replaced with an explicit GMT+05:30 so the zone parses to a fixed
                    // offset.
                    String gmtDate = publishedDate.replaceAll("IST", "GMT+05:30");
                    Date published = newsDateSdf.parse(gmtDate);   //pubdate
                    Date now = newsDateSdf.parse(timeStamp);

                    ageMillis = (now.getTime()) - (published.getTime());
                }

                // Splits the age into whole units: 5,400,000 ms gives 0 days, 1 hour, 30 minutes
                // and 0 seconds.
                days = (int) (ageMillis / (1000 * 60 * 60 * 24));
                hours = (int) ((ageMillis - (1000L * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                minutes = (int) (ageMillis - (1000L * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                seconds = (int) ((ageMillis - (1000L * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours) - (1000 * 60 * minutes)) / (1000));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Falls back to the small image when there is no full-size URL.
            if (imageUrl == null) imageUrl = newsItem.getNewsData().getImageUrlSmall();

            // Glide loads the image only when some URL exists.
            if (imageUrl != null) {
                Glide.with(context).load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)       //glide caching
                        .centerCrop()
                        .into(newsCardHolder.imageView);
            }

            ///// Play Button for Video
            if (videoCode != null && videoCode.equals("99")) {
                // The play overlay shows only when videoCode equals "99" and is hidden otherwise,
                // so a recycled card keeps no stale overlay.
                newsCardHolder.playButton.setVisibility(View.VISIBLE);
            } else {
                newsCardHolder.playButton.setVisibility(View.GONE);
            }

            newsCardHolder.titleView.setText(newsItem.getNewsData().getTitle());
            newsCardHolder.sourceView.setText(newsItem.getNewsData().getSource());

            // These checks run in order and each later match overwrites the text: 10 minutes shows
            // "- now", and 90 minutes first sets "- 30 mins" and then "- 1 hr".
            if (ageMillis < 1) {
                newsCardHolder.dateView.setText("- now");
            }

            if (minutes >= 0 && minutes <= 15) {
                newsCardHolder.dateView.setText("- now");
            }

            if (minutes > 15) {
                newsCardHolder.dateView.setText("- " + minutes + " mins");
            }

            if (hours > 0) {
                newsCardHolder.dateView.setText("- " + hours + " hr");
            }
            // Any whole day wins over both: 1 day 3 h shows "- 1 days".
            if (days > 0) {
                newsCardHolder.dateView.setText("- " + days + " days");
            }

            newsCardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the "pv" provider the post ID is appended to the base URL; otherwise
                    // the post ID is already the full URL.
                    String newsURL = null;

                    if (settings.getNewsProvider().equalsIgnoreCase("pv")) {
                        newsURL = settings.getNewsBaseUrl() + newsItem.getNewsData().getPostId();
                    } else {
                        newsURL = newsItem.getNewsData().getPostId();
                    }

                    // Open all news items in a pager of WebViews.
                    if (settings.getNewsViewMode()==1) {
                        // Only type-0 entries become pages; counter counts the ads skipped so far,
                        // so for [news, ad, clicked news] i is 2, counter is 1 and newsPosition is
                        // 1.
                        List<NewsPagerBean> newsPagerBeans = new ArrayList<>();
                        int counter = 0;
                        for(int i=0;i<newsList.size();i++){
                            if(newsList.get(i).getType()==0){
                                NewsPagerBean newsPagerBean = new NewsPagerBean();

                                String URL = null;

                                if (settings.getNewsProvider().equalsIgnoreCase("pv")) {
                                    URL = settings.getNewsBaseUrl() + newsList.get(i).getNewsData().getPostId();
                                } else {
                                    URL = newsList.get(i).getNewsData().getPostId();
                                }

                                newsPagerBean.setURL(URL);
                                newsPagerBean.setTitle(newsList.get(i).getNewsData().getTitle());
                                // Pages are matched by URL, so if two stories share a URL the
                                // later one sets the position.
                                if (URL.equals(newsURL)) {
                                    newsPosition = i-counter;
                                }
                                newsPagerBeans.add(newsPagerBean);
                            }else{
                                counter++;
                            }
                        }

                        Intent intent = new Intent(context, WebViewPagerActivity.class);
                        // The flag is needed because context may not be an Activity, and Android
                        // requires it when starting an activity from a non-Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        // The cast holds at runtime because the list is an ArrayList, which
                        // implements Serializable.
                        bundle.putSerializable("webview_pager_data", (Serializable) newsPagerBeans);
                        bundle.putInt("newsPosition", newsPosition);
                        intent.putExtra("BUNDLE", bundle);
                        context.startActivity(intent);
                    } else {
                        String postId = newsItem.getNewsData().getPostId();
                        String newsUrl;
                        if (settings.getNewsProvider().equalsIgnoreCase("pv")) {
                            newsUrl = settings.getNewsBaseUrl()+postId;
                        } else {
                            newsUrl = postId;
                        }

                        // Without the pager mode, only the clicked story opens through the
                        // listener, with all three options passed as 0.
                        navigator.openUrl(newsUrl, 0, 0, 0);
                    }
                    Analytics.logEvent("News_Clicks","Summary");
                }


            });

        } else if (holder instanceof VmaxAdHolder) {

            // The slot was fixed when the holder was created from its view type.
            int adPosition = ((VmaxAdHolder)holder).adPosition;

            // The shared ad view is detached from any earlier holder before it is added here,
            // since a view cannot have two parents.
            if(!adViews.isEmpty() && adViews.get(adPosition)!=null) {
                if (adViews.get(adPosition).getParent()!=null) {
                    ((ViewGroup) adViews.get(adPosition).getParent()).removeView(adViews.get(adPosition));
                }
            }

            View adView = adViews.get(adPosition);
            if(adView!=null){
                ((VmaxAdHolder)holder).adContainer.addView(adView);
            }

        }  else if(holder instanceof WebViewAdHolder) {
            //load the regional ad template
            ((WebViewAdHolder) holder).webView.loadData(regionalAdHtml, "text/html; charset=UTF-8", null);
        } else if (holder instanceof QuickAccessHolder) {

            // Reached for entries that matched no class in getItemViewType, so the entry is
            // expected to be a raw QuickAccess bean.
            final HomeAppsBean.QuickAccess quickAccess = (HomeAppsBean.QuickAccess) items.get(position);
            QuickAccessHolder viewHolder = (QuickAccessHolder) holder;
            String iconUrl;

            //AlternateUrl2 - 0 uses the regular icon, otherwise the alternate one
            if (quickAccess.getAlternateUrl2()==0) {
                iconUrl = quickAccess.getImageURL();
                viewHolder.titleView.setText(quickAccess.getTitle().trim());
            } else {
                iconUrl = quickAccess.getAlternate_image_url();
                viewHolder.titleView.setText(quickAccess.getAlternate_title().trim());
            }

            // With no URL, the pending Glide request and the drawable are cleared so a recycled
            // holder does not show the previous icon.
            if (iconUrl!=null) {
                Glide.with(context)
                        .load(iconUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)       //glide caching
                        .into(viewHolder.iconView);
            } else {
                Glide.clear(viewHolder.iconView);
                viewHolder.iconView.setImageDrawable(null);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The alternate flag also decides, at click time, which launch data is used.
                    int alternateTitleStatus =  quickAccess.getAlternateUrl2();

                    Integer launchIntent;
                    Integer webStatus;
                    Integer multimedia;
                    Integer fullScreen;
                    Integer multiWindows;
                    Integer swipeRefresh;
                    String launchUrl;
                    if(alternateTitleStatus==0) {
                        launchIntent = quickAccess.getLaunch_intent();
                        webStatus = quickAccess.getWebview_status();
                        multimedia = quickAccess.getMultimedia();
                        fullScreen = quickAccess.getVideoFullScreen();
                        multiWindows = quickAccess.getMultiWindows();
                        swipeRefresh = quickAccess.getSwipe_refresh();

                        String packageName = quickAccess.getPackageName();
                        launchUrl = quickAccess.getLaunchURL();
                        selectedTitle = quickAccess.getTitle();

                        // An installed package is launched directly; otherwise webview_status 1
                        // opens the in-app web view with the item's options, and any other value
                        // opens a plain URL.
                        if (AppUtils.isAppInstalled(context, packageName)) {   ///Application installed
                            navigator.launchApp(packageName);    ///Launch Application
                        } else {                                  ///Application is not Installed
                            if (webStatus == 1) {
                                navigator.openWebView(launchUrl, selectedTitle, false, false, launchIntent, multimedia,fullScreen,multiWindows,swipeRefresh);
                            } else {
                                navigator.openUrl(launchUrl, multimedia, fullScreen, swipeRefresh);
                            }
                        }
                    }else{
                        //Load Alternate url
                        launchIntent = quickAccess.getLaunch_intent();
                        webStatus = quickAccess.getWebview_status();
                        multimedia = quickAccess.getMultimedia();
                        fullScreen = quickAccess.getVideoFullScreen();
                        multiWindows = quickAccess.getMultiWindows();
                        swipeRefresh = quickAccess.getSwipe_refresh();

                        launchUrl = quickAccess.getAlternate_launch_url();
                        selectedTitle = quickAccess.getAlternate_title();

                        //Launch url = Application package name
                        if(quickAccess.getIs_url_app()==1){
                            if (AppUtils.isAppInstalled(context, launchUrl)) {   ///Application installed
                                navigator.launchApp(launchUrl); //Pacakge Name
                            } else {
                                // If the package is missing, a market: intent opens its store
                                // page, and if no app handles that, the same page opens over HTTPS
                                // instead.
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + launchUrl)));

                                } catch (android.content.ActivityNotFoundException anfe) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + launchUrl)));
                                }
                            }
                        }else{
                            if (webStatus == 1) {
                                navigator.openWebView(launchUrl, selectedTitle, false, false, launchIntent, multimedia,fullScreen,multiWindows,swipeRefresh);
                            } else {
                                navigator.openUrl(launchUrl, multimedia, fullScreen, swipeRefresh);
                            }
                        }


                    }

                    if(selectedTitle.equals("Facebook")) {
                        String fbRedirection = launchUrl;
                        String advId = "&aaid="+advertisingId;
                        fbRedirection.concat(advId);
                    }

                    // Any nonzero interstitial flag shows a full-screen ad after the launch.
                    if(quickAccess.getInterstitial_ad()!=0){
                        AdManager.getInstance(context).showInterstitial(context);
                    }

                    int quickAccessPosition = Integer.parseInt(quickAccess.getID());

                    // Logged under the title of whichever branch ran: the alternate title or the
                    // regular one.
                    Analytics.logEvent(selectedTitle, "Browser_HotSeat");
                }
            });

        } else if (holder instanceof RegionalAppsHolder) {
            RegionalAppsHolder regionalHolder = (RegionalAppsHolder) holder;
            // Each bind creates a new QuickAccessAdapter that gets the shared state dialog, which
            // is null until that dialog has been opened.
            QuickAccessAdapter quickAccessAdapter = new QuickAccessAdapter(context,dialog,false);
            regionalHolder.recyclerView.setHasFixedSize(true);
            regionalHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            regionalHolder.recyclerView.setAdapter(quickAccessAdapter);
            // The inner horizontal list stays out of nested scrolling, so vertical drags go to the
            // outer home list.
            regionalHolder.recyclerView.setNestedScrollingEnabled(false);

        }
    }



    @Override
    public int getItemCount() {
        // Returns 0 when there is no list.
        return items != null ? items.size() : 0;
    }

    protected final class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View v) {
            super(v);
        }
    }


    /**
     * Scratch fields shared by all binds: the see-all views, and the age parts that each news bind
     * writes and reads right away.
     */
    RecyclerView seeAllRecycler;
    TextView dialogTitle;
    int days;
    int hours;
    int minutes;
    int seconds;
    long ageMillis;

    /**
     * Marks a regional apps row; binding does not read the wrapped bean.
     */
    public static final class QuickAccessItem {
        HomeAppsBean.QuickAccess quickAccess;

        public QuickAccessItem(HomeAppsBean.QuickAccess quickAccess) {
            this.quickAccess = quickAccess;
        }
    }

    /**
     * The text is shown in the state header and used as the analytics event name for see-all taps.
     */
    public static final class StateItem {
        String text;

        public StateItem(String text) {
            this.text = text;
        }
    }

    /**
     * Marker kept at the end of the list to show the progress row while more news loads.
     */
    public static final class LoadingItem {
    }

    public final class QuickAccessHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public QuickAccessHolder(View v) {
            super(v);
            titleView = ((TextView) v.findViewById(R.id.home_apps_text));
            iconView = ((ImageView) v.findViewById(R.id.home_apps_default_img_id));

        }
    }

    public final class RegionalAppsHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public RegionalAppsHolder(View v) {
            super(v);
            recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_list);
        }
    }

    /**
     * The header color is set once per holder, according to the partner-build flag.
     */
    public final class LanguageHeaderHolder extends RecyclerView.ViewHolder {

        public TextView headerView;
        public TextView languageView;
        public LinearLayout changeLanguageLayout;

        public LanguageHeaderHolder(View v) {
            super(v);
            headerView = (TextView) v.findViewById(R.id.header);
            languageView = (TextView) v.findViewById(R.id.language_header);
            changeLanguageLayout=(LinearLayout)v.findViewById(R.id.layout_change_language);
            if(AppUtils.isPartnerBuild()) {
                headerView.setTextColor(context.getResources().getColor(R.color.micromax_orange));
            }else{
                headerView.setTextColor(context.getResources().getColor(R.color.venus_blue));
            }
        }
    }

    public final class CityHeaderHolder extends RecyclerView.ViewHolder {
        public TextView headerView,seeAllView;
        private LinearLayout stateLayout;
        private FrameLayout seeAllLayout;
        private TextView cityNameView;


        public CityHeaderHolder(View v) {
            super(v);
            headerView = (TextView) v.findViewById(R.id.header);
            seeAllView = (TextView) v.findViewById(R.id.see_all);
            cityNameView = (TextView) v.findViewById(R.id.city_name);
            stateLayout = (LinearLayout) v.findViewById(R.id.layout_state);
            seeAllLayout = (FrameLayout) v.findViewById(R.id.layout_see_all);

            if(AppUtils.isPartnerBuild()) {
                seeAllView.setTextColor(context.getResources().getColor(R.color.micromax_orange));
                // Context.getDrawable(int) requires API level 21 or higher.
                stateLayout.setBackground(context.getDrawable(R.drawable.mregion_border));
            }else{
                seeAllView.setTextColor(context.getResources().getColor(R.color.venus_blue));
                stateLayout.setBackground(context.getDrawable(R.drawable.region_border));
            }
        }
    }

    public final class NewsCardHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView playButton;
        TextView titleView;
        TextView sourceView;
        TextView dateView;

        public NewsCardHolder(View v) {
            super(v);
            playButton = (ImageView) v.findViewById(R.id.VideoPreviewPlayButton);
            imageView = (ImageView) v.findViewById(R.id.card_imageView);
            titleView = (TextView) v.findViewById(R.id.card_title);
            sourceView = (TextView) v.findViewById(R.id.card_source);
            dateView = (TextView) v.findViewById(R.id.card_publishDate);
        }
    }

    /**
     * adPosition is fixed in onCreateViewHolder, so each holder always shows the same ad slot.
     */
    public final class VmaxAdHolder extends RecyclerView.ViewHolder {

        public int adPosition;

        public LinearLayout adContainer;

        public VmaxAdHolder(View v) {
            super(v);
            adContainer = (LinearLayout) v.findViewById(R.id.home_vmax_parent);
        }
    }

    public final class WebViewAdHolder extends RecyclerView.ViewHolder {

        public int position;

        /**
         * Loaded with regionalAdHtml on every bind.
         */
        CustomAdWebView webView;

        WebViewAdHolder(View v) {
            super(v);
            webView = (CustomAdWebView) v.findViewById(R.id.home_webview_parent);
        }
    }

    /**
     * Lists the sorted state names; the dialog is kept in the shared field.
     */
    public void showStateDialog(){
        try {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.home_statelist_popup);
            ListView list = (ListView) dialog.findViewById(R.id.listView);
            TextView dialogTitle = (TextView)dialog.findViewById(R.id.dialog_title);
            // The dialog title depends on the stored country name.
            if(settings.getCountry().equals("Bangladesh")){
                dialogTitle.setText("Select item");
            }else {
                dialogTitle.setText("Select state");
            }
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.listview_language_item);

            for(int i=0;i<states.size();i++){
                adapter.add(states.get(i));
            }

            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedState = adapter.getItem(position);
                    // This label is mapped to "All India" before it is saved.
                    if(selectedState!=null && selectedState.equalsIgnoreCase("Other Indian States")) {
                        selectedState = "All India";
                    }
                    settings.setSelectedState(selectedState);

                    // A reload needs a network; offline, only a toast appears, but the choice is
                    // still saved and submitted.
                    if (AppUtils.isNetworkAvailable(context)) {
                        fragment.resetPaging();
                        fragment.loadHomeItems();
                    } else {
                        Toast.makeText(context, "Please check the Network Connection", Toast.LENGTH_SHORT).show();
                    }

                    // Submits the state read back from settings, which is the mapped value.
                    QuickAccessManager.getInstance(context).
                            submitStateAndReferral(settings.getUserId(), settings.getLanguage(), settings.getReferral(), settings.getSelectedState());
                    dialog.dismiss();
                }
            });


            if (dialog!=null && dialog.getWindow() != null) {
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                DialogUtils.configureDialog(context,dialog);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same popup layout as the state dialog, but the dialog here is local and does not change the
     * shared field.
     */
    public void showLanguageDialog(){
        try {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.home_statelist_popup);
            ListView list = (ListView) dialog.findViewById(R.id.listView);
            TextView dialogTitle = (TextView)dialog.findViewById(R.id.dialog_title);
            dialogTitle.setText("Select News Language");
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.listview_language_item);

            List<String> indianLanguages=new ArrayList<>();
            indianLanguages.add("Bengali");
            indianLanguages.add("English");
            indianLanguages.add("Gujarati");
            indianLanguages.add("Hindi");
            indianLanguages.add("Kannada");
            indianLanguages.add("Malayalam");
            indianLanguages.add("Marathi");
            indianLanguages.add("Tamil");
            indianLanguages.add("Telugu");
            // The "np" provider adds five more languages to the Indian list.
            if(settings.getNewsProvider().equalsIgnoreCase("np")) {
                indianLanguages.add("Nepali");
                indianLanguages.add("Odia");
                indianLanguages.add("Punjabi");
                indianLanguages.add("Urdu");
                indianLanguages.add("Asamiya");
            }

            List<String> otherlanguages=new ArrayList<>();
            otherlanguages.add("Bengali");
            otherlanguages.add("English");
            otherlanguages.add("Hindi");

            // Only the country "India" gets the longer list; every other country gets three
            // languages.
            if(settings.getCountry().equals("India")){
                for(int i=0;i<indianLanguages.size();i++){
                    adapter.add(indianLanguages.get(i));
                }
            }else {
                for(int i=0;i<otherlanguages.size();i++){
                    adapter.add(otherlanguages.get(i));
                }
            }

            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The language is saved at once; only with a network are paging reset, news
                    // reloaded and the changed flag set.
                    selectedLanguage = adapter.getItem(position);
                    settings.setLanguage(selectedLanguage);
                    if (AppUtils.isNetworkAvailable(context)) {
                        fragment.resetPaging();
                        fragment.loadNews(true, true);
                        settings.setNewsLanguageChanged(true);
                    } else {
                        Toast.makeText(context, "Please check the Network Connection", Toast.LENGTH_SHORT).show();
                    }

                    // Sent whether or not the reload ran.
                    QuickAccessManager.getInstance(context).
                            submitLanguageState(settings.getUserId(),settings.getLanguage());
                    dialog.dismiss();
                }
            });


            if (dialog.getWindow() != null) {
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                DialogUtils.configureDialog(context,dialog);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the last entry to be the LoadingItem; on an empty list remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public void removeLoadingItem(){
        items.remove(items.size()-1);
    }

    /**
     * The order matters: the loader is removed, the page is added to both items and newsList so
     * the pager sees it, and the loader is then added back at the end.
     */
    public void appendNewsItems(List<NewsAdItemBean> newsAdItemBeans){
        removeLoadingItem();
        items.addAll(newsAdItemBeans);
        newsList.addAll(newsAdItemBeans);
        items.add(new HomeAppsAdapter.LoadingItem());

        // This lookup reads the live items list, because the one from setData only knows its own
        // snapshot and would give 0 spans to the new positions.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (position>=items.size()){
                    return 0;
                } else if(items.get(position) instanceof String
                        || items.get(position) instanceof HomeAppsAdapter.QuickAccessItem
                        || items.get(position) instanceof HomeAppsAdapter.StateItem
                        || items.get(position) instanceof NewsAdItemBean
                        || items.get(position) instanceof  HomeAppsAdapter.LoadingItem) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });

    }
}
