/*
 * Binds the quick-access apps of one category, as filtered by the repository, into a RecyclerView
 * list where each row shows a trimmed title and an image loaded with Glide. The constructor
 * gathers everything the rows need up front: the item list, the advertising id and the host
 * context, which also acts as the QuickAccessListener that receives clicks. Tapping a row closes
 * the optional hosting dialog. It then launches the installed app by package name, or hands the
 * launch URL to the listener through a call chosen by platform version, and finally logs two
 * analytics events.
 */
package com.lorbevel.browser.activity.QuickAccess.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.browser.analytics.Analytics;
import com.lorbevel.browser.beans.TopAppsBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private QuickAccessListener listener;
    /**
     * Read once in the constructor, so every row bound later reuses this value.
     */
    private String aaid;
    private AppDataRepository repository;
    private AppPreferences appPreferences;
    List<TopAppsBean.QuickAccess> items = new ArrayList<>();
    private String tag = CategoryAdapter.class.getSimpleName();
    Context context;
    /**
     * May be null when the list is not hosted in a dialog; the click handler checks for that
     * before dismissing it.
     */
    Dialog dialog;
    /**
     * Chooses the row layout in onCreateViewHolder: true gives the see-all item layout, false the
     * single-app card.
     */
    boolean showAll;

    public CategoryAdapter(Context context, Dialog dialog, String category, boolean showAll) {
        this.dialog = dialog;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The context must implement QuickAccessListener, or this cast throws ClassCastException
        // when the adapter is built.
        listener = (QuickAccessListener) context;
        repository = AppDataRepository.getInstance(context);
        appPreferences = AppPreferences.getInstance(context);
        // Replaces the empty default list; getItemCount still handles the repository returning
        // null.
        this.items = repository.filterTopAppsByCategory(category);
        aaid = appPreferences.getAdvertisingId();
        this.showAll = showAll;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // One holder type serves both layouts, so each must contain views with the two ids
        // AppViewHolder looks up.
        if (showAll) {
            view = inflater.inflate(R.layout.see_all_default_item_layout, parent, false);
        } else {
            view = inflater.inflate(R.layout.top_single_app_cardview, parent, false);
        }
        return new AppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final TopAppsBean.QuickAccess item = items.get(position);
        AppViewHolder holder = (AppViewHolder) viewHolder;
        // A null title clears the row, as in SponsoredAdapter.
        holder.titleView.setText(item.getTitle() != null ? item.getTitle().trim() : null);
        String imageURL = item.getImageURL();
        // With no URL, clearing cancels any pending load and removes the image a recycled row
        // showed for an earlier item.
        if (imageURL != null)
            Glide.with(context).load(imageURL).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iconView);
        else {
            Glide.clear(holder.iconView);
            holder.iconView.setImageDrawable(null);
        }

        // A new listener is set on every bind and captures this item, so a recycled row acts on
        // the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String packageName = item.getPackageName();
                String launchURL = item.getLaunchURL();
                String title = item.getTitle();
                String imageURL = item.getImageURL();
                String bg_color = item.getBackground_color();
                Integer startAd = item.getInterstitial_startAd();
                Integer closeAd = item.getInterstitial_closeAd();
                Integer landscape = item.getLandscape();
                Integer mediaplayer = item.getMultimedia();
                Integer videoFullScreen = item.getVideoFullScreen();
                Integer swipeToRefresh = item.getSwipe_refresh();
                // The Facebook entry carries the advertising id in its launch URL
                if (title.equals("FaceBook")) {
                    launchURL = launchURL.concat("&aaid=" + aaid);
                }
                // The dialog is closed first so it does not stay on top of whatever the listener
                // opens.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                if (AppUtils.isAppInstalled(context, packageName)) {
                    listener.launchApp(packageName);
                } else {
                    // From API 21 the full set of title, image, ad, colour, orientation and media
                    // options goes to openWebApp. Below that, openUrl receives only the URL and
                    // the media, full-screen and refresh flags.
                    if (Build.VERSION.SDK_INT >= 21) {
                        listener.openWebApp(launchURL, title, imageURL, startAd, closeAd, bg_color, landscape, mediaplayer, videoFullScreen, swipeToRefresh);
                    } else {
                        listener.openUrl(launchURL, mediaplayer, videoFullScreen, swipeToRefresh);
                    }
                }
                // Both events are logged on every tap, whichever of the three launch paths ran.
                Analytics.logEvent(title, "Apps");
                Analytics.logEvent("App_Launches", "Summary");
            }
        });
    }

    @Override
    public final int getItemCount() {

        return items != null ? items.size() : 0;
    }

    public final class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public AppViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.home_apps_text);
            iconView = (ImageView) view.findViewById(R.id.home_apps_default_img_id);
        }
    }
}
