/*
 * Shows the sponsored quick-access apps as cards in a RecyclerView, each with a trimmed title and
 * a Glide-loaded image. The items come from the repository's new top-apps list and are loaded once
 * when the adapter is built. The context passed in also serves as the QuickAccessListener. A tap
 * launches the app if its package is installed. Otherwise it hands the launch URL to openWebApp
 * from API 21 or to openUrl below that, then logs two analytics events. Unlike CategoryAdapter it
 * has a single layout, no dialog and adds nothing to the URL.
 */
package com.lorbevel.browser.activity.QuickAccess.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.browser.analytics.Analytics;
import com.lorbevel.browser.beans.TopAppsNewBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public final class SponsoredAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private QuickAccessListener listener;
    private AppDataRepository repository;
    List<TopAppsNewBean.QuickAccess> items = new ArrayList<>();
    private String tag = SponsoredAdapter.class.getSimpleName();
    Context context;

    public SponsoredAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Throws ClassCastException at construction if the context does not implement
        // QuickAccessListener.
        listener = (QuickAccessListener) context;
        repository = AppDataRepository.getInstance(context);
        // The repository may return null; getItemCount treats that as an empty list.
        this.items = repository.loadTopAppsNew(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same card layout, so the adapter ignores viewType.
        View view = inflater.inflate(R.layout.top_single_app_cardview, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final TopAppsNewBean.QuickAccess item = items.get(position);
        AppViewHolder holder = (AppViewHolder) viewHolder;

        // A title is optional for these items, so a null title clears the row's text.
        if (item.getTitle() != null)
            holder.titleView.setText(item.getTitle().trim());
        else
            holder.titleView.setText(null);

        String imageURL = item.getImageURL();
        // A null URL clears the view and cancels any pending load, so a recycled card does not
        // keep a previous item's image.
        if (imageURL != null)
            Glide.with(context).load(imageURL).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iconView);
        else {
            Glide.clear(holder.iconView);
            holder.iconView.setImageDrawable(null);
        }

        // Rebinding replaces the listener, and the captured item is always the one this card now
        // displays.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String packageName = item.getPackage_Name();
                String launchURL = item.getLaunchURL();
                String title = item.getTitle();
                String imageURL = item.getImageURL();
                String bg_color = item.getBackground_color();
                Integer interstitial_ad = item.getInterstitial_ad();
                Integer landscape = item.getLandscape();
                Integer mediaplayer = item.getMultimedia();
                Integer videoFullScreen = item.getVideoFullScreen();
                Integer swipeToRefresh = item.getSwipe_refresh();

                if (AppUtils.isAppInstalled(context, packageName)) {
                    listener.launchApp(packageName);
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        // These items carry a single interstitial flag. It goes in the argument
                        // position where CategoryAdapter passes its start-ad value, with 0 where
                        // CategoryAdapter passes its close-ad value.
                        listener.openWebApp(launchURL, title, imageURL, interstitial_ad, 0, bg_color, landscape, mediaplayer, videoFullScreen, swipeToRefresh);
                    } else {
                        // Before API 21 only the URL and the media, full-screen and refresh flags
                        // are passed on; title, image, ad and colour values are dropped.
                        listener.openUrl(launchURL, mediaplayer, videoFullScreen, swipeToRefresh);
                    }
                }
                // Logged after any of the launch paths, so each tap records a per-title event and
                // one summary event.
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
