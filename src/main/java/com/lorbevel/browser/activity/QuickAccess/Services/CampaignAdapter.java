/*
 * Feeds a RecyclerView with campaign cards, carousel cards and ad rows taken from one mixed item
 * list. setData stores the new source lists and replaces the ad views with one fresh ad view per
 * source entry. It then asks the data repository to interleave the entries into items.
 * getItemViewType maps each item to a view type, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder fills it. Ad slot items carry an index into adViews, and binding moves that
 * ad view into the slot's container. Card taps open WebViewActivity with the entry's URL and
 * title.
 */
package com.lorbevel.browser.activity.QuickAccess.Services;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;
import com.lorbevel.browser.activity.ads.AdAwareAdapter;
import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.bs.browser.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvero.android.ads.api.VmaxAdView;

import java.util.ArrayList;
import java.util.List;

public class CampaignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdAwareAdapter {

    private static String TAG = CampaignAdapter.class.getSimpleName();

    Context context = null;
    List<CampaignBean.CampaignData> campaigns = new ArrayList<>();
    List<ScandidBean.CarouselList> carouselList = new ArrayList<>();

    private LayoutInflater inflater;
    private AppDataRepository dataStore;

    List<Object> items = new ArrayList<>();
    /**
     * Ad rows use view type 20 plus the slot index, and onCreateViewHolder splits it with division
     * and remainder by 10. Slot 3 becomes type 23, which decodes to 23 / 10 = 2 (an ad) and 23 %
     * 10 = 3.
     */
    private static final int AD_VIEW_TYPE_OFFSET = 20; // view type offset added to the ad slot index

    /**
     * Holds one ad view per entry of the active source list, indexed by AdSlot.position, and is
     * rebuilt on every setData.
     */
    ArrayList<VmaxAdView> adViews = new ArrayList<>();


    public CampaignAdapter(Context context) {
        this.context = context;
        this.dataStore = AppDataRepository.getInstance(this.context);
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Either list may be null. The old ad views are detached from their parents before the list is
     * replaced, so no old ad stays inside a recycled row.
     */
    public void setData(List<CampaignBean.CampaignData> newcampaignList ,List<ScandidBean.CarouselList> newcarouselList) {
        if(!campaigns.isEmpty()) campaigns.clear();
        this.campaigns = newcampaignList;
        if(!carouselList.isEmpty()) carouselList.clear();
        this.carouselList = newcarouselList;
        //Generate vmax AdViews
        detachAdViews();
        if (adViews != null) {
            adViews.clear();
        }

        adViews = new ArrayList<>();
        // Campaigns are checked first: with 5 campaigns and 8 carousel entries, iMax is 5; with
        // both lists null it stays 0 and no ad views are made.
        int iMax = 0;
        if (this.campaigns != null) {
            iMax = this.campaigns.size();
        } else if (carouselList != null) {
            iMax = carouselList.size();
        }

        for (int i = 0; i < iMax; i++) {
            // The instance returned here is discarded; the call just precedes the static
            // createAdView.
            AdManager.getInstance(context);
            VmaxAdView adView = AdManager.createAdView(this);
            adViews.add(adView);
        }
        List<Object> tempItems = new ArrayList<>(AppDataRepository.buildMixedItems(this.campaigns, this.carouselList));
        // An empty merge result leaves the previous items in place, so the list keeps its old rows
        // rather than going blank.
        if (!tempItems.isEmpty()) {
            if (items != null) {
                items.clear();
            }
            items = new ArrayList<>(tempItems);
        }

    }
    /**
     * Removes each ad view from whatever parent holds it, because Android will not add a view that
     * already has a parent. Call it before the views are reused or when the host is destroyed.
     */
    public void detachAdViews() {
        if (!adViews.isEmpty()) {
            for (int i = 0; i < adViews.size(); i++) {
                if (adViews.get(i) != null) {
                    if (adViews.get(i).getParent() != null) {
                        ((ViewGroup) adViews.get(i).getParent()).removeView(adViews.get(i));
                    }
                }
            }
        }
    }


    /**
     * Holder for a campaign card: header, image, description and second title.
     */
    public class CampaignHolder extends RecyclerView.ViewHolder{

        public TextView titleView;
        public ImageView imageView;
        public TextView descriptionView;
        public TextView subtitleView;

        public CampaignHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.header);
            imageView = view.findViewById(R.id.campaign_image);
            descriptionView = view.findViewById(R.id.description);
            subtitleView = view.findViewById(R.id.title2);
        }
    }
    /**
     * Holder for a carousel card, which shows just a header and an image.
     */
    public class ScandidHolder extends RecyclerView.ViewHolder{

        public TextView titleView;
        public ImageView imageView;
        public ScandidHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.header);
            imageView = view.findViewById(R.id.campaign_image);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int iViewType) {
        RecyclerView.ViewHolder holder = null;
        switch (iViewType) {
            case 0: {
                View view = inflater.inflate(R.layout.campaign_item_list, parent, false);
                holder = new CampaignHolder(view);
                break;
            }
            case 1: {
                //Scandid
                View view = inflater.inflate(R.layout.scandid_item_list, parent, false);
                holder = new ScandidHolder(view);
                break;
            }
            default: {

                // Ad view types land here: the tens digit 2 marks an ad, and the units digit is
                // the slot index kept on the holder for binding.
                final int iType = iViewType / 10 ;
                if (iType == 2) {
                    final LinearLayout adSlotContainer = (LinearLayout) inflater.inflate(R.layout.home_adparent_item, parent, false);
                    AdParentHolder adHolder = new AdParentHolder(adSlotContainer);
                    adHolder.adPosition = iViewType % 10;
                    holder = adHolder;
                }
                break;
            }

        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Ads are checked first, then campaigns (type 0), then carousel entries (type 1); anything
        // else gets -1.
        if(items.get(position) instanceof AdSlot)
            return AD_VIEW_TYPE_OFFSET + ((AdSlot)items.get(position)).position;
        else
        if (items.get(position) instanceof CampaignBean.CampaignData)
            return 0;
        else
        if (items.get(position) instanceof ScandidBean.CarouselList)
            return 1;
        else return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CampaignHolder) {

            final CampaignHolder campaignHolder = ((CampaignHolder)holder);
            CampaignBean.CampaignData campaign  = (CampaignBean.CampaignData)items.get(position);

            final String title = campaign.getTitle();
            final String redirectUrl = campaign.getRedirectURL();
            String description = campaign.getDescription();
            final Integer multiWindows = campaign.getMultiWindows();
            final Integer swipeRefresh = campaign.getSwipe_refresh();
            String title2 = campaign.getTitle2();

            campaignHolder.titleView.setText(title);
            campaignHolder.descriptionView.setText(description);
            campaignHolder.subtitleView.setText(title2);
            String imageUrl = campaign.getCarousel_img();
            // In the null branch, any pending Glide load is cancelled and the drawable is cleared,
            // so a recycled holder does not show the previous row's image.
            if(imageUrl != null ) {
                Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(campaignHolder.imageView);
            }else {
                Glide.clear(campaignHolder.imageView); //cancel any loading using Glide library
                //Set null drawable to imageview to remove old image
                campaignHolder.imageView.setImageDrawable(null);
            }
            // A new listener is set on every bind, replacing the one from the row this holder
            // showed before. It launches the web view with this campaign's URL, title,
            // multi-window and swipe-refresh values.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webview_url", redirectUrl);
                    intent.putExtra("webview_multiwindow", multiWindows);
                    intent.putExtra("webview_swipe_refresh", swipeRefresh);
                    intent.putExtra("webview_title", title);
                    intent.putExtra("webview_title_update", true);
                    context.startActivity(intent);

                }
            });
        }else if (holder instanceof AdParentHolder) {
            // After recycling, an ad view may still sit in another container. It is detached first
            // because adding a view that has a parent throws.
            final int adPosition = ((AdParentHolder) holder).adPosition;
            // Fix for Views that already have a parent on recycling
            if (!adViews.isEmpty() && adViews.get(adPosition) != null) {
                if (adViews.get(adPosition).getParent() != null) {
                    ViewGroup parent = ((ViewGroup) adViews.get(adPosition).getParent());
                    parent.removeView(adViews.get(adPosition));
                }
            }
            // adPosition is used as an index into adViews, so each AdSlot position must be smaller
            // than the number of ad views created in setData.
            final VmaxAdView adView = adViews.get(((AdParentHolder) holder).adPosition);
            if (adView != null) {
                ((AdParentHolder) holder).adContainer.addView(adView);
            }

        }else if (holder instanceof ScandidHolder) {
            final ScandidHolder scandidHolder = ((ScandidHolder)holder);
            ScandidBean.CarouselList carousel  = (ScandidBean.CarouselList)items.get(position);

            final String title = carousel.getTitle();
            final String redirectUrl = carousel.getRedirectURL();

            scandidHolder.titleView.setText(title);
            String imageUrl = carousel.getCarouselImg();
            if(imageUrl != null ) {
                Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(scandidHolder.imageView);
            }else {
                Glide.clear(scandidHolder.imageView); //cancel any loading using Glide library
                //Set null drawable to imageview to remove old image
                scandidHolder.imageView.setImageDrawable(null);
            }
            // Carousel taps send only the URL, the title and the title-update flag; no
            // multi-window or swipe-refresh extras are passed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webview_url", redirectUrl);
                    intent.putExtra("webview_title", title);
                    intent.putExtra("webview_title_update", true);
                    context.startActivity(intent);

                }
            });
        }

    }

    @Override
    public int getItemCount() {

        // Returns 0 when items is null.
        int iMax = 0;

        if (null != items) {
            iMax = items.size();
        }

        return iMax;
    }

    /**
     * Marker for an ad row in items. Its position is the index of its ad view in adViews and is
     * folded into the view type.
     */
    public static class AdSlot {
        int position;
        public AdSlot(int position) {
            this.position = position;
        }
    }

    /**
     * Holder for an ad row. adPosition is set in onCreateViewHolder from the view type, and
     * adContainer receives the ad view on bind.
     */
    public class AdParentHolder extends RecyclerView.ViewHolder {
        public LinearLayout adContainer;
        public int adPosition;

        public AdParentHolder(View v) {
            super(v);
            adContainer = (LinearLayout) v.findViewById(R.id.home_vmax_parent);
        }
    }

}
