/*
 * Supplies ViewPager pages for campaign and carousel images plus ad pages, built from a mixed item
 * list. setData copies the new lists and creates an ad view when AdManager reports an ad
 * available. It then asks the data repository to build items using that availability flag.
 * instantiateItem inflates a page for each item and destroyItem removes it. Taps on a page go to
 * the host activity's openCampaign and are logged with Analytics.
 */
package com.lorbevel.browser.activity.QuickAccess.Services;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorbevel.browser.activity.ads.AdAwareAdapter;
import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.analytics.Analytics;
import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.bs.browser.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvero.android.ads.api.VmaxAdView;

import java.util.ArrayList;
import java.util.List;

public class QuickServicesPagerAdapter extends PagerAdapter implements AdAwareAdapter {

    private static final String TAG = QuickServicesPagerAdapter.class.getSimpleName();

    Context context = null;
    List<CampaignBean.CampaignData> campaigns = new ArrayList<>();
    List<ScandidBean.CarouselList> carouselList = new ArrayList<>();

    LayoutInflater inflater;
    private QuickAccessListener host;
    private AppDataRepository dataStore;

    /**
     * The single ad view shared by every AdMarker page; it ends up in whichever ad page was
     * instantiated last.
     */
    VmaxAdView adView = null;

    List<Object> items = null;

    /**
     * The context must implement QuickAccessListener because it is cast to it here.
     */
    QuickServicesPagerAdapter(Context ctx){
        context = ctx;
        dataStore = AppDataRepository.getInstance(context);
        host = (QuickAccessListener) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Gets the AdManager instance before the static availability check; the returned instance is
     * not kept.
     */
    private boolean isAdReady() {
        AdManager.getInstance(context);
        return AdManager.isAdAvailable();
    }

    /**
     * Empty marker type; an instance of it in items stands for an ad page.
     */
    public static class AdMarker {
    }


    /**
     * Each list is cleared and, when the new argument is non-null, replaced by a copy. A null
     * argument leaves that list empty rather than null, so setData(campaigns, null) keeps the
     * campaigns and an empty carousel list.
     */
    void setData(List<CampaignBean.CampaignData> newcampaignList ,List<ScandidBean.CarouselList> newcarouselList) {

        if (campaigns != null) {
            campaigns.clear();
        }
        if (newcampaignList != null) {
            this.campaigns = new ArrayList<>(newcampaignList);
        }
        if (carouselList != null) {
            carouselList.clear();
        }
        if (newcarouselList != null) {
            this.carouselList = new ArrayList<>(newcarouselList);
        }

        // When no ad is ready, adView keeps its previous value, which may be null.
        if (isAdReady()) {
            //Generate vmax AdView
            AdManager.getInstance(context);
            adView = AdManager.createAdView(this);
        }

        boolean isAdReady = isAdReady();
        List<Object> tempItems = new ArrayList<>(AppDataRepository.buildCampaignItems(this.campaigns, this.carouselList, isAdReady));
        if (items != null) {
            items.clear();
        }
        items = new ArrayList<>(tempItems);

    }
    @Override
    public int getCount() {
        int iMax = 0;
        if (null != items) {
            iMax = items.size();
        }
        return iMax;
    }

    /**
     * Both page layouts must have a RelativeLayout root, because the key returned by
     * instantiateItem is the page view itself and is cast here and in destroyItem.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = null;

        if (items.get(position) instanceof AdMarker) {
            RelativeLayout adViewParent = (RelativeLayout) inflater.inflate(R.layout.services_adparent_item, container, false);
            view = adViewParent;
            // The ad view is detached from any earlier page before being added, because Android
            // throws when adding a view that already has a parent.
            if (adView != null) {
                if (adView.getParent() != null) {
                    ViewGroup parent = ((ViewGroup)adView.getParent());
                    parent.removeView(adView);
                }
            }
            if (adView != null) {
                adViewParent.addView(adView);
            }
        } else if (items.get(position) instanceof CampaignBean.CampaignData) {
            final CampaignBean.CampaignData campaign = (CampaignBean.CampaignData)items.get(position);
            view = inflater.inflate(R.layout.quick_services_image_viewpager_item, container, false);
            ImageView imageView = view.findViewById(R.id.card_imageView);

            final String redirectURL = campaign.getRedirectURL();
            final String title = campaign.getTitle();
            final Integer launchIntent = campaign.getLaunch_intent();
            final Integer isMultiWindow = campaign.getMultiWindows();
            final Integer isSwipeRefresh = campaign.getSwipe_refresh();

            // The start and close flags count as set only when the value is exactly 1; null or any
            // other value gives false.
            final boolean isiADStart = campaign.getIad_start() != null && campaign.getIad_start() == 1;
            final boolean isiADClose = campaign.getIad_close() != null && campaign.getIad_close() == 1;

            String imageUrl = campaign.getCarousel_img();
            if(imageUrl != null ) {
                Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Campaign taps pass the campaign's own launch, multi-window and swipe-refresh
                    // values, with 0 for the two middle arguments.
                    host.openCampaign(redirectURL, title, isiADStart, isiADClose, launchIntent, 0, 0, isMultiWindow, isSwipeRefresh);
                    Analytics.logEvent(title, "Campaigns");
                }
            });
        } else if (items.get(position) instanceof ScandidBean.CarouselList) {
            final ScandidBean.CarouselList carousel = (ScandidBean.CarouselList)items.get(position);
            view = inflater.inflate(R.layout.quick_services_image_viewpager_item, container, false);
            ImageView imageView = view.findViewById(R.id.card_imageView);

            final String redirectURL = carousel.getRedirectURL();
            final String title = carousel.getTitle();

            String imageUrl = carousel.getCarouselImg();
            if(imageUrl != null ) {
                Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Carousel taps pass the URL and title, with false and 0 for every other
                    // argument.
                    host.openCampaign(redirectURL, title, false, false, 0, 0, 0, 0, 0);
                    Analytics.logEvent(title, "Campaigns");
                }
            });
        }


        // The page view is added to the container and returned as its own key, matching
        // isViewFromObject.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout)object);
    }
}
