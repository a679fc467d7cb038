/*
 * Shows carousels in a single-column list that can also hold category headers and an ad slot. Its
 * owner fills items directly: String rows bind as "Category - " headers (type 2), ScandidAdMarker
 * rows host the ad view (type 3), and any other row is cast to CarouselList and bound as an image
 * (type 1). Tapping a carousel opens its redirect URL in the host's web view with fixed flags and
 * logs an analytics event. The constructor creates one ad view through AdManager.createAdView, and
 * every ad-row bind moves that same view into the row's container.
 */
package com.lorbevel.browser.activity.QuickAccess.Services;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.browser.activity.ads.AdAwareAdapter;
import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.analytics.Analytics;
import com.lorbevel.browser.beans.ScandidBean.CarouselList;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.bs.browser.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvero.android.ads.api.VmaxAdView;

import java.util.ArrayList;
import java.util.List;

public class ScandidAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdAwareAdapter {
    private static final String logTag = ScandidAdapter.class.getSimpleName();

    Context context;
    /**
     * Starts empty; ScandidFragment replaces it with the rows from
     * AppDataRepository.buildCarouselItems before attaching the adapter.
     */
    List<Object> items;
    private QuickAccessListener listener;
    private AppDataRepository repository;
    private LayoutInflater inflater;
    /**
     * ScandidFragment assigns its own list here; binding reads only items, not this field.
     */
    List<CarouselList> carousels = new ArrayList<>();
    /**
     * Shared by every ad row, and null-checked before each attach.
     */
    VmaxAdView adView = null;

    public ScandidAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
        // The context must implement QuickAccessListener, or this cast throws ClassCastException.
        listener = (QuickAccessListener) context;
        repository = AppDataRepository.getInstance(context);
        inflater = LayoutInflater.from(context);
        AdManager.getInstance(context);
        adView = AdManager.createAdView(this);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // The three layouts match the three values getItemViewType returns.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.quick_service_scandid_page_item, parent, false);
            holder = new CarouselHolder(v);
        } else if (viewType == 2) {
            View v = inflater.inflate(R.layout.scandid_seeall_default_list_header, parent, false);
            holder = new HeaderHolder(v);
        } else if (viewType == 3) {
            LinearLayout v = (LinearLayout) inflater.inflate(R.layout.home_adparent_item, parent, false);
            holder = new ScandidAdHolder(v);
        }

        return holder;
    }

    @Override
    public final int getItemViewType(int position) {
        // A String row is a header, a marker is the ad slot, and anything else is treated as a
        // carousel and cast to CarouselList on bind.
        return (items.get(position) instanceof String) ? 2 :
                ((items.get(position) instanceof ScandidAdMarker) ? 3 : 1);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).headerText.setText("Category - " + items.get(position));
        } else if (holder instanceof CarouselHolder) {
            final CarouselList carousel = (CarouselList) items.get(position);

            final String imageUrl = carousel.getCarouselImg();
            // With a null URL no load is started, so the ImageView keeps whatever it showed
            // before.
            if(imageUrl != null) {
                Glide.with(context)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(((CarouselHolder) holder).imageView);
            }

            ((CarouselHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String redirectUrl = carousel.getRedirectURL();
                    String campaignName = carousel.getTitle();

                    // The fixed arguments mean no interstitial on start or close, a launch-intent
                    // value of 1, and zero for the multimedia, full-screen, multi-window and
                    // swipe-refresh flags.
                    listener.openWebView(redirectUrl, campaignName, false, false, 1, 0, 0, 0, 0);

                    Analytics.logEvent(campaignName, "Services_SeeAll");
                }
            });
        } else if (holder instanceof ScandidAdHolder) {
            // A view can have only one parent, so the shared ad view is detached from its previous
            // container before addView; otherwise addView throws IllegalStateException when the ad
            // row is rebound into another holder.
            removeAdView();
            if (adView != null)
                ((ScandidAdHolder) holder).adContainer.addView(adView);
        }
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public final class CarouselHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public CarouselHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.scandid_image);
        }
    }

    public final class ScandidAdHolder extends RecyclerView.ViewHolder {
        public LinearLayout adContainer;

        public ScandidAdHolder(View itemView) {
            super(itemView);
            adContainer = (LinearLayout) itemView.findViewById(R.id.home_vmax_parent);
        }
    }

    public final class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView headerText;

        public HeaderHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header);
        }
    }

    /**
     * Also called from ScandidFragment.onDestroyView so the shared ad view is not left attached to
     * a destroyed layout.
     */
    public final void removeAdView() {
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();

            if (parent != null)
                parent.removeView(adView);
        }
    }

    /**
     * Empty on purpose; only its type matters, marking the row that holds the ad view.
     */
    public static final class ScandidAdMarker {
    }
}
