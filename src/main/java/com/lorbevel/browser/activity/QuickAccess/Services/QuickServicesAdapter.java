/*
 * Builds the rows of the Services grid and handles taps on its tiles. updateData copies the
 * quick-access list and passes it, with campaigns and carousels, to
 * AppDataRepository.buildServicesItems to get one mixed row list. It also installs a span lookup
 * so that carousel rows fill a whole grid row. Rows wrapped in QuickAccessWrapper bind as tiles
 * (view type 1), and every other row is cast to CarouselData and bound as a view pager (type 0). A
 * tile tap logs analytics and may show an interstitial. It then launches an installed app, opens a
 * web view or URL through the host's QuickAccessListener, or, for a tile with an empty launch URL,
 * loads its subcategories and opens a SubcategoryFragment. The tap handler writes bigImageUrl,
 * webViewStatus, swipeRefresh and subcategories, and openSubcategories reads them, so they hold
 * the last tapped tile's values.
 */
package com.lorbevel.browser.activity.QuickAccess.Services;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.analytics.Analytics;
import com.lorbevel.browser.beans.CampaignBean.CampaignData;
import com.lorbevel.browser.beans.QuickServicesBean.QuickAccess;
import com.lorbevel.browser.beans.QuickServicesBean.QuickAccess.SubcategoryBean;
import com.lorbevel.browser.beans.ScandidBean.CarouselList;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QuickServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = QuickServicesAdapter.class.getSimpleName();

    private Context context;
    /**
     * Mixed rows from buildServicesItems (QuickAccessWrapper and CarouselData); stays null until
     * updateData gets a non-empty result, and getItemCount reports zero rows meanwhile.
     */
    List<Object> items = null;
    private LayoutInflater inflater;
    private QuickAccessListener listener;
    private AppDataRepository repository;
    /**
     * Always a list this adapter made itself, so the clear in updateData never touches a caller's
     * list.
     */
    List<QuickAccess> quickAccesses = new ArrayList<>();
    List<SubcategoryBean> subcategories = new ArrayList<>();
    /**
     * The next three fields are set by the last tile tap and read by openSubcategories to fill the
     * fragment arguments.
     */
    String bigImageUrl;
    /**
     * The grid whose span lookup updateData replaces, so it must be the manager attached to the
     * RecyclerView showing this adapter.
     */
    GridLayoutManager layoutManager;

    Integer webViewStatus;
    Integer swipeRefresh;

    public QuickServicesAdapter(Context context, GridLayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.inflater = LayoutInflater.from(context);
        // The context must implement QuickAccessListener; otherwise this cast throws
        // ClassCastException at construction.
        this.listener = (QuickAccessListener) context;
        repository = AppDataRepository.getInstance(this.context);
    }

    /**
     * No notify call is made here, so a RecyclerView already showing this adapter sees the new
     * rows only after its next notify or rebind.
     */
    public final void updateData(List<QuickAccess> quickAccessList, List<CampaignData> campaigns, List<CarouselList> carousels) {
        if (quickAccesses != null) {
            quickAccesses.clear();
        }

        quickAccesses = new ArrayList<>(quickAccessList);

        ArrayList<Object> modifiedItems = new ArrayList<>(AppDataRepository.buildServicesItems(quickAccesses, campaigns, carousels));
        // An empty result leaves both items and the span lookup as they were, so the previously
        // built rows keep showing.
        if (!modifiedItems.isEmpty()) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, a carousel row (type 0) takes all 3 columns while
                    // each tile takes 1, so three tiles share one grid row.
                    return (getItemViewType(position) == 0) ? layoutManager.getSpanCount() : 1;
                }
            });


            // items is always this adapter's own copy, so clearing it cannot empty a list the
            // repository returned.
            if (items != null) {
                items.clear();
            }

            items = new ArrayList<>(modifiedItems);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The type decides both the layout in onCreateViewHolder and the cast in onBindViewHolder,
        // so those three methods must agree on it.
        return (items.get(position) instanceof QuickAccessWrapper) ? 1 : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // getItemViewType only yields 0 or 1, so one of these two branches runs.
        if (viewType == 1) {
            View v = this.inflater.inflate(R.layout.quickservice_recyclerview_item, parent, false);
            holder = new QuickAccessHolder(v);
        } else if (viewType == 0) {
            View v = this.inflater.inflate(R.layout.quick_services_view_pager, parent, false);
            holder = new QuickPagerHolder(v);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuickAccessHolder) {
            final QuickAccessHolder quickHolder = (QuickAccessHolder)holder;
            // The holder type comes from getItemViewType, so a QuickAccessHolder here always sits
            // at a QuickAccessWrapper row.
            final QuickAccess quickAccess = ((QuickAccessWrapper)items.get(position)).quickAccess;

            quickHolder.titleView.setText(quickAccess.getTitle());

            String imageUrl = quickAccess.getImageURL();
            // With no URL, the pending Glide request and the drawable are cleared, so a recycled
            // tile does not keep the image of the row it last showed.
            if(imageUrl != null) {
                Glide.with(context)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(quickHolder.imageView);
            } else {
                Glide.clear(quickHolder.imageView);
                quickHolder.imageView.setImageDrawable(null);
            }

            // The listener keeps this row's quickAccess, so it acts on the tile that was bound
            // even after the list is replaced.
            quickHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String launchUrl = quickAccess.getLaunchURL();
                    final String packageName = quickAccess.getPackageName();

                    //Get the campaignName for analytics
                    String campaignName = quickAccess.getTitle();

                    final Integer launchIntent = quickAccess.getLaunch_intent();

                    final Integer multimediaStatus = quickAccess.getMultimedia();

                    final Integer fullScreenStatus = quickAccess.getVideoFullScreen();
                    final Integer multiWindowsStatus = quickAccess.getMultiWindows();

                    // Stored in fields rather than locals because openSubcategories reads them
                    // after this handler returns.
                    swipeRefresh = quickAccess.getSwipe_refresh();

                    // These flags are true only when the value is exactly 1.
                    boolean startInterstitial = quickAccess.getInterstitial_ad_OnStart() == 1;
                    boolean closeInterstitial = quickAccess.getInterstitial_ad_OnClose() == 1;
                    webViewStatus = quickAccess.getWeb_view_status();

                    final int QuickAccessId = quickAccess.getID();

                    Analytics.logEvent(campaignName, "Services_Grid");

                    // This test is "non-zero", not "== 1": a value of 2 shows an interstitial here
                    // while startInterstitial is still passed to openWebView as false.
                    if (quickAccess.getInterstitial_ad_OnStart() != 0)
                        AdManager.getInstance(context).showInterstitial(context);

                    // An empty launch URL marks a category tile whose subcategories open in their
                    // own fragment instead of a page.
                    if(launchUrl.isEmpty()) {
                        // open subcategories
                        final Integer categoryId = quickAccess.getID();

                        bigImageUrl = quickAccess.getBig_default_image_url();

                        // On SQLException the trace is printed, subcategories keeps its previous
                        // value (an earlier tap's list or the initial empty list), and
                        // openSubcategories still runs.
                        try {
                            subcategories = AppDataRepository.loadSubcategories(context, categoryId);
                            new StringBuilder("subcategory ").append(subcategories.size());

                        } catch (SQLException e) {

                            e.printStackTrace();
                        }

                        openSubcategories();
                    } else {
                        // An installed app takes priority over the URL; the web view or browser
                        // path is used only when the package is absent.
                        if(AppUtils.isAppInstalled(context, packageName)) {
                            listener.launchApp(packageName);
                        } else {
                            // Only webViewStatus 1 opens the in-app web view with every per-tile
                            // flag; any other value goes to openUrl with just the multimedia,
                            // full-screen and swipe flags.
                            if (webViewStatus == 1) {
                                listener.openWebView(launchUrl, campaignName, startInterstitial, closeInterstitial, launchIntent, multimediaStatus, fullScreenStatus, multiWindowsStatus, swipeRefresh);
                            } else {
                                listener.openUrl(launchUrl, multimediaStatus, fullScreenStatus, swipeRefresh);
                            }
                        }
                    }
                }
            });
        } else if (holder instanceof QuickPagerHolder) {
            QuickPagerHolder pagerHolder = (QuickPagerHolder) holder;
            // A fresh pager adapter is built on every bind, so the pager always shows this row's
            // campaigns and carousels.
            final CarouselData carouselData = (CarouselData) items.get(position);
            QuickServicesPagerAdapter pagerAdapter = new QuickServicesPagerAdapter(context);
            pagerAdapter.setData(carouselData.campaigns, carouselData.carousels);
            pagerHolder.pager.setAdapter(pagerAdapter);
        }
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Marks a row as a service tile; getItemViewType tests for this type, not for QuickAccess
     * itself.
     */
    public static final class QuickAccessWrapper {
        QuickAccess quickAccess;

        public QuickAccessWrapper(QuickAccess quickAccess) {
            this.quickAccess = quickAccess;
        }
    }

    /**
     * Holds the campaigns and carousels for one pager row.
     */
    public static final class CarouselData {
        List<CampaignData> campaigns;
        List<CarouselList> carousels;

        public CarouselData(List<CampaignData> campaigns, List<CarouselList> carousels) {
            this.campaigns = campaigns;
            this.carousels = carousels;
        }
    }

    public final class QuickPagerHolder extends RecyclerView.ViewHolder {
        ViewPager pager;
        public QuickPagerHolder(View itemView) {
            super(itemView);
            pager = (ViewPager) itemView.findViewById(R.id.imageViewPager);
        }
    }

    public final class QuickAccessHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;

        public QuickAccessHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.image_title);
            imageView = (ImageView) itemView.findViewById(R.id.grid_image);
        }
    }

    /**
     * The bundle keys must match the ones SubcategoryFragment.onCreateView reads. putInt unboxes
     * webViewStatus and swipeRefresh, so it relies on a tile tap having set them first; while they
     * are null it throws NullPointerException.
     */
    public final void openSubcategories() {
        SubcategoryFragment subcategoryFrag = new SubcategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("SubcategoryList", (Serializable)subcategories);
        args.putString("BigImageUrl", bigImageUrl);
        args.putInt("WebViewStatus", webViewStatus);
        args.putInt("SwipeRefresh", swipeRefresh);
        subcategoryFrag.setArguments(args);
        listener.openFragment(subcategoryFrag);
    }
}
