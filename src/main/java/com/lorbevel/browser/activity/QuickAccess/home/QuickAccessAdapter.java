/*
 * Shows the quick-access entries for the state selected in AppPreferences as a RecyclerView list,
 * read once from AppDataRepository in the constructor. It uses one of two item layouts, depending
 * on whether it serves the see-all dialog or the home list. Each bound row loads its icon through
 * Glide. A tap dismisses the optional dialog and hands the entry to the host activity through
 * QuickAccessListener: an installed package is launched, or else the launch URL opens in the
 * in-app web view or through openUrl. An optional interstitial and an analytics event follow.
 */
package com.lorbevel.browser.activity.QuickAccess.home;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.analytics.Analytics;
import com.lorbevel.browser.beans.HomeAppsBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public final class QuickAccessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The initial empty list is replaced in the constructor by the repository's list for the
     * selected state.
     */
    List<HomeAppsBean.QuickAccess> items = new ArrayList<>();
    private QuickAccessListener listener;
    private LayoutInflater inflater;
    private AppDataRepository dataManager;
    Context context;
    private AppPreferences settings;
    /**
     * Picks the item layout in onCreateViewHolder: true gives the see-all layout, false the home
     * list layout.
     */
    boolean seeAll;
    /**
     * May be null when the list is not shown inside a dialog; when set, it is dismissed before any
     * launch.
     */
    Dialog dialog;

    public QuickAccessAdapter(Context context, Dialog dialog, boolean seeAll) {
        this.dialog = dialog;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The context must be an activity that implements QuickAccessListener, or this cast throws
        // ClassCastException.
        this.listener = (QuickAccessListener) context;
        dataManager = AppDataRepository.getInstance(context);
        settings = AppPreferences.getInstance(context);
        items = dataManager.getItemsByState(settings.getSelectedState());
        this.seeAll = seeAll;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (seeAll) {
            view = inflater.inflate(R.layout.see_all_default_item_layout, parent, false);
        } else {
            view = inflater.inflate(R.layout.home_regional_apps_list_item, parent, false);
        }
        return new ItemHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeAppsBean.QuickAccess item = items.get(position);
        final ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.title.setText(item.getTitle().trim());
        final String url = item.getImageURL();
        // Rows are recycled, so a null URL must cancel any pending Glide load and drop the old
        // drawable; otherwise the previous entry's icon could stay or arrive late in this row.
        if (url != null) {
            Glide.with(context).load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(
                    itemHolder.icon);
        } else {
            Glide.clear(itemHolder.icon);
            itemHolder.icon.setImageDrawable(null);
        }


        // A fresh listener is set on every bind so a tap always acts on the entry now shown in
        // this row.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                String packageName = item.getPackageName();
                String launchUrl = item.getLaunchURL();
                String title = item.getTitle();
                Integer launchIntent = item.getLaunch_intent();
                Integer multiMedia = item.getMultimedia();
                Integer videoFullScreen = item.getVideoFullScreen();
                Integer multiWindows = item.getMultiWindows();
                Integer swipeRefresh = item.getSwipe_refresh();
                Integer webViewStatus = item.getWebview_status();

                if (dialog !=null){
                    dialog.dismiss();
                }
                // An installed app wins over any URL. A webview_status of exactly 1 opens the
                // in-app web view with all of the entry's flags. Any other value goes to openUrl,
                // which takes only the multimedia, full-screen video and swipe-refresh flags.
                if (AppUtils.isAppInstalled(context, packageName)) {
                    listener.launchApp(packageName);
                } else if (webViewStatus == 1) {
                    listener.openWebView(launchUrl, title, false, false, launchIntent, multiMedia, videoFullScreen, multiWindows, swipeRefresh);

                } else {
                    listener.openUrl(launchUrl, multiMedia, videoFullScreen, swipeRefresh);

                }

                // Any non-zero interstitial flag shows an ad, after the launch call has already
                // been made.
                if (item.getInterstitial_ad() != 0) {
                    AdManager.getInstance(context).showInterstitial(context);
                }
                // The event name joins state and title with a hyphen, e.g. state "Goa" and title
                // "News" log "Goa-News".
                Analytics.logEvent(item.getStateName() + "-" + title, "Browser_Regional");
            }
        });

    }


    @Override
    public final int getItemCount() {
        // A null list counts as empty instead of failing.
        return items != null ? items.size() : 0;
    }


    /**
     * One holder type serves both layouts, so each must contain views with these two ids.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;


        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.home_apps_text);
            this.icon = (ImageView) view.findViewById(R.id.home_apps_default_img_id);
        }
    }

}
