/*
 * Lays out store entries in a four-column grid where banner entries fill a whole row and app
 * entries fill one cell. updateItems turns raw tab records into a mixed list of BannerItem and
 * AppItem wrappers through AppDataRepository.buildTopTabItems. It also installs a matching span
 * lookup on the shared GridLayoutManager, so the list and the lookup change together.
 * getItemViewType maps the wrapper class to view type 0 or 1, which picks the layout in
 * onCreateViewHolder; onBindViewHolder then picks the binding by holder class. A tap on either
 * kind opens the entry's launch URL in the host's web view through QuickAccessListener and may
 * then show an interstitial.
 */
package com.lorbevel.browser.activity.QuickAccess.mall;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.beans.TopTabsBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.bs.browser.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed BannerItem and AppItem wrappers. Their order is the display order and also the index
     * base of the span lookup.
     */
    List<Object> items = new ArrayList<>();
    /**
     * The raw records last given to updateItems, held as a private copy.
     */
    List<TopTabsBean.DataEntity> tabs = null;
    QuickAccessListener listener;
    /**
     * Created by the fragment and also set on its RecyclerView; this adapter only replaces its
     * span lookup.
     */
    GridLayoutManager layoutManager;
    private LayoutInflater inflater;
    private AppDataRepository repository;
    Context context;


    String className = MallAdapter.class.getSimpleName();

    public MallAdapter(Context context, GridLayoutManager layoutManager) {
        this.context = context;
        repository = AppDataRepository.getInstance(this.context);
        // The context must implement QuickAccessListener, or this cast throws ClassCastException.
        listener = (QuickAccessListener) this.context;
        inflater = LayoutInflater.from(context);
        this.layoutManager = layoutManager;
    }

    /**
     * This method does not notify the adapter, so the caller calls notifyDataSetChanged
     * afterwards. When the built list is empty, the old items and the old span lookup both stay in
     * place.
     */
    public void updateItems(List<TopTabsBean.DataEntity> items) {
        if (tabs != null) {
            tabs.clear();
        }
        // A copy is taken, so later changes to the caller's list do not reach the adapter.
        tabs = new ArrayList<>(items);
        final List<Object> spanItems = new ArrayList(AppDataRepository.buildTopTabItems(tabs));
        if (!spanItems.isEmpty()) {
            // Banners take the full row of 4 columns, apps take one column
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Positions past the end get a span of 0. With [banner, app, app], positions
                    // 0, 1 and 2 give 4, 1 and 1, so the banner fills a row and the two apps share
                    // the next one.
                    if (i >= spanItems.size())
                        return 0;
                    return spanItems.get(i) instanceof BannerItem ? 4 : 1;
                }
            });
            if (this.items != null) {
                this.items.clear();
            }
            // The lookup above reads spanItems itself, and items is a separate copy of the same
            // entries in the same order.
            this.items = new ArrayList<>(spanItems);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.banner_item_view_layout, parent, false);
            viewHolder = new BannerHolder(view);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.mall_apps_default_item_layout, parent, false);
            viewHolder = new AppHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class always matches the wrapper at this position, because both come from the
        // same view type.
        if (holder instanceof BannerHolder) {
            final TopTabsBean.DataEntity item = ((BannerItem) items.get(position)).item;
            final BannerHolder bannerHolder = (BannerHolder) holder;
            // Only entries whose is_banner equals 1 load an image here; for other values this step
            // leaves the image view as it is.
            if (item.getIs_banner() == 1) {

                String url = item.getDefault_image_url();
                if (url != null) {
                    Glide.with(context).load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(
                            bannerHolder.bannerImage);
                } else {
                    Glide.clear(bannerHolder.bannerImage);
                    bannerHolder.bannerImage.setImageDrawable(null);
                }
            }
            bannerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The multi-windows slot of openWebView gets a fixed 0 here, unlike in the
                    // home list, which passes the entry's own value.
                    listener.openWebView(item.getLaunch_url(), item.getName(), false, false, item.getLaunch_intent(), item.getMultimedia(), item.getVfs(),0,item.getSwipe_refresh());
                    Integer interstitialAd = item.getInterstitial_ad();
                    // The Integer is unboxed for the comparison; any non-zero value shows an ad
                    // after the web view request.
                    if (interstitialAd !=0) {
                        AdManager.getInstance(context).showInterstitial(context);
                    }
                }
            });
        } else if (holder instanceof AppHolder) {
            final TopTabsBean.DataEntity item = ((AppItem) items.get(position)).item;
            AppHolder appHolder = (AppHolder) holder;
            String url = item.getDefault_image_url();
            appHolder.title.setText(item.getName().trim());
            if (url != null) {
                Glide.with(context).load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(
                        appHolder.icon);
            } else {
                Glide.clear(appHolder.icon);
                appHolder.icon.setImageDrawable(null);
            }
            appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.openWebView(item.getLaunch_url(), item.getName(), false, false, item.getLaunch_intent(), item.getMultimedia(), item.getVfs(), 0,item.getSwipe_refresh());

                    Integer interstitialAd = item.getInterstitial_ad();
                    if (interstitialAd !=0) {
                        AdManager.getInstance(context).showInterstitial(context);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // BannerItem maps to 0, AppItem to 1 and any other object to -1. These numbers must stay
        // in step with the branches in onCreateViewHolder.
        return items.get(position) instanceof BannerItem ? 0 : items.get(position) instanceof AppItem ? 1 : -1;
    }


    @Override
    public int getItemCount() {
        // A null or empty list both report zero rows.
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    public final class BannerHolder extends RecyclerView.ViewHolder {
        public ImageView bannerImage;

        public BannerHolder(View view) {
            super(view);
            this.bannerImage = (ImageView) view.findViewById(R.id.banner_image);
        }
    }

    /**
     * Looks up the same view ids as the home list holder, so mall_apps_default_item_layout must
     * provide both.
     */
    private final class AppHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        public AppHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.home_apps_text);
            this.icon = (ImageView) view.findViewById(R.id.home_apps_default_img_id);
        }
    }

    /**
     * Both wrappers hold the same record type; only the wrapper class decides span size, view type
     * and binding.
     */
    public static final class AppItem {
        TopTabsBean.DataEntity item;

        public AppItem(TopTabsBean.DataEntity item) {
            this.item = item;
        }
    }

    public static final class BannerItem {
        TopTabsBean.DataEntity item;

        public BannerItem(TopTabsBean.DataEntity item) {
            this.item = item;
        }
    }
}
