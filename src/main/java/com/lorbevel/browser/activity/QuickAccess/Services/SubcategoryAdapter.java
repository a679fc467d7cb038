/*
 * Shows one category's subcategories in a single-column list. updateData stores the swipe-refresh
 * and web-view flags, copies the subcategory list, and asks
 * AppDataRepository.buildSubcategoryItems for the rows. The rows are SubcategoryTitle (image
 * header, type 0), SubcategoryBean (text item, type 1) and SubcategoryAdMarker (ad slot, type 2).
 * A tap on an item opens its launch URL in the host's web view when webViewStatus is 1, or through
 * openUrl otherwise, passing the stored swipeRefresh, and then logs analytics. The constructor
 * creates one ad view, and it is moved into whichever ad row is bound.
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
import com.lorbevel.browser.beans.QuickServicesBean.QuickAccess.SubcategoryBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.bs.browser.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvero.android.ads.api.VmaxAdView;

import java.util.ArrayList;
import java.util.List;

public final class SubcategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdAwareAdapter {
    /**
     * Starts empty, so getItemCount is 0 until updateData fills it.
     */
    List<Object> items = new ArrayList<>();
    private Context context;
    private List<SubcategoryBean> subcategories;
    private LayoutInflater inflater;
    private QuickAccessListener listener;
    private AppDataRepository repository;
    String bigImageUrl = null;
    VmaxAdView adView = null;
    /**
     * Both flags are set by updateData and read in the item tap handler, where the comparison
     * unboxes webViewStatus, so it must be non-null by the time of a tap.
     */
    Integer swipeRefresh;
    Integer webViewStatus;

    public SubcategoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The context must implement QuickAccessListener, or this cast throws ClassCastException.
        listener = (QuickAccessListener) context;
        repository = AppDataRepository.getInstance(context);
        AdManager.getInstance(this.context);
        adView = AdManager.createAdView(this);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Layouts for the three row types getItemViewType can name.
        if (viewType == 1) {
            View v = this.inflater.inflate(R.layout.recyclerview_subcategory_item, parent, false);
            holder = new SubcategoryItemHolder(v);
        } else if (viewType == 0) {
            View v = this.inflater.inflate(R.layout.quick_service_subcategory_image_item, parent, false);
            holder = new SubcategoryImageHolder(v);
        } else if (viewType == 2) {
            LinearLayout v = (LinearLayout) inflater.inflate(R.layout.home_adparent_item, parent, false);
            holder = new SubcategoryAdHolder(v);
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SubcategoryImageHolder) {
            // The holder type comes from getItemViewType, so this row is always a
            // SubcategoryTitle.
            final SubcategoryTitle subcategoryTitle = (SubcategoryTitle)this.items.get(position);

            String imageUrl = subcategoryTitle.imageUrl;

            final SubcategoryImageHolder imageHolder = (SubcategoryImageHolder) holder;
            Glide.with(context)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageHolder.imageView);

        } else if (holder instanceof SubcategoryItemHolder) {
            final SubcategoryBean subcategory = (SubcategoryBean)this.items.get(position);
            SubcategoryItemHolder subcategoryHolder = (SubcategoryItemHolder)holder;
            subcategoryHolder.itemText.setText(subcategory.getName());
            // The listener keeps this row's subcategory, so a tap acts on the item that was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the services grid, items here open with no interstitials, a
                    // launch-intent value of 1 and zero media flags; only swipeRefresh comes from
                    // the stored state.
                    String launchUrl = subcategory.getLaunch_url();
                    String campaignName = subcategory.getName();

                    // call listener
                    if(webViewStatus == 1) {
                        listener.openWebView(launchUrl, campaignName, false, false, 1, 0, 0, 0, swipeRefresh);
                    } else {
                        listener.openUrl(launchUrl, 0, 0, swipeRefresh);
                    }

                    Analytics.logEvent(campaignName, "Services_SubCategories");
                }
            });
        } else if (holder instanceof SubcategoryAdHolder) {
            // The shared ad view is detached from its previous container first, because addView
            // throws IllegalStateException for a view that already has a parent.
            removeAdView();
            if (adView != null)
                ((SubcategoryAdHolder) holder).adContainer.addView(adView);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Row objects map to view types by class; any object of another class yields -1, for which
        // onCreateViewHolder creates no holder.
        return (items.get(position) instanceof SubcategoryTitle) ? 0 :
                ((items.get(position) instanceof SubcategoryBean) ? 1 :
                ((items.get(position) instanceof SubcategoryAdMarker) ? 2 : -1));
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public final class SubcategoryItemHolder extends RecyclerView.ViewHolder {
        ImageView expandImage;
        TextView itemText;

        public SubcategoryItemHolder(View itemView) {
            super(itemView);
            expandImage = (ImageView) itemView.findViewById(R.id.expandImage);
            itemText = (TextView) itemView.findViewById(R.id.itemText);
        }
    }

    public final class SubcategoryImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public SubcategoryImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.subcategory_image);
        }
    }

    public final class SubcategoryAdHolder extends RecyclerView.ViewHolder {
        public LinearLayout adContainer;

        public SubcategoryAdHolder(View itemView) {
            super(itemView);
            adContainer = (LinearLayout) itemView.findViewById(R.id.home_vmax_parent);
        }
    }

    /**
     * The header row: the URL of the image shown above the subcategories.
     */
    public static final class SubcategoryTitle {
        String imageUrl;

        public SubcategoryTitle(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Empty on purpose; only its type matters, marking the row for the ad view.
     */
    public static final class SubcategoryAdMarker {
    }

    /**
     * No notify call is made here; SubcategoryFragment calls this before setAdapter, so the first
     * layout already sees the rows.
     */
    public final void updateData(Integer swipeRefresh_, Integer webViewStatus_, String bigImageUrl_, List<SubcategoryBean> subcategories_) {
        // subcategories is always a copy made here, so the clear never touches the caller's list;
        // subcategories_ must be non-null, because copying null throws NullPointerException.
        if (subcategories != null) {
            subcategories.clear();
        }

        subcategories = new ArrayList<>(subcategories_);

        bigImageUrl = bigImageUrl_;
        swipeRefresh = swipeRefresh_;
        webViewStatus = webViewStatus_;

        // The rows are built from the stored image URL and the fresh copy, and where the header
        // and ad rows sit is decided by the repository.
        ArrayList<Object> rows = AppDataRepository.buildSubcategoryItems(bigImageUrl, subcategories);

        if (items != null) {
            items.clear();
        }

        items = new ArrayList<>(rows);
    }

    /**
     * Called before every ad-row bind and from SubcategoryFragment.onDestroyView, so the shared
     * view never stays attached to a stale container.
     */
    public final void removeAdView() {
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
        }
    }
}
