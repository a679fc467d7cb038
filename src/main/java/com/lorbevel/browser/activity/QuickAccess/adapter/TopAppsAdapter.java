/*
 * Shows a grid of app rows mixed with category headers, section labels and one ad slot, and lets
 * the user filter the apps by title. setAppItems copies the incoming items and calls
 * rebuildDisplayList, which asks the repository for a sectioned row list, installs a span lookup
 * on the grid manager, and seeds both originalItems (the filter source) and displayItems (the rows
 * shown). getItemViewType maps each row's runtime class to a view type, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it, nesting a fresh sub-adapter inside
 * each category or sponsored card. AppFilter copies originalItems under filterLock, matches app
 * titles, and publishResults swaps displayItems and redraws. One ad view is created in the
 * constructor and moved into whichever ad container row is bound last.
 */
package com.lorbevel.browser.activity.QuickAccess.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevel.browser.activity.ads.AdAwareAdapter;
import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.analytics.Analytics;
import com.lorbevel.browser.beans.AppItemBean;
import com.lorbevel.browser.beans.TopAppsBean;
import com.lorbevel.browser.beans.TopAppsNewBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvero.android.ads.api.VmaxAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Row positions index into displayItems for the view type, the span size and the bind alike. This
 * adapter is handed to AdManager.createAdView, which is why it implements AdAwareAdapter.
 */
public class TopAppsAdapter
    extends RecyclerView.Adapter
    <RecyclerView.ViewHolder>
    implements AdAwareAdapter
{

    private static final String TAG = TopAppsAdapter.class.getSimpleName();
    /**
     * Set each time the category dialog is opened, so these hold the views of the most recent
     * dialog only.
     */
    TextView dialogTitle;
    RecyclerView dialogRecycler;
    /**
     * rebuildDisplayList installs the span lookup on whatever manager this field holds at that
     * moment; the dialog click handler also assigns it.
     */
    private GridLayoutManager layoutManager;
    /**
     * Scratch list that is overwritten on every category bind; it carries no state between binds.
     */
    List<TopAppsBean.QuickAccess> categoryApps;
    /**
     * Unfiltered copy of the sectioned rows, read by AppFilter under filterLock; empty queries
     * return a copy of it.
     */
    List<Object> originalItems;
    /**
     * The repository's latest sectioned result, from which originalItems and displayItems are both
     * copied.
     */
    ArrayList<Object> sectionedItems;
    /**
     * The single ad view; it can have only one parent, so it is detached before each attach.
     */
    VmaxAdView adView;
    /**
     * Rows currently shown, which may be a filtered subset; null until the first rebuild, which
     * getItemCount treats as zero rows.
     */
    private List<Object> displayItems;
    /**
     * -1 until set; value 1 makes every AppItemBean row full width and turns non-type-1 items into
     * sponsored header cards.
     */
    private int layoutType;
    private final Object filterLock = new Object();
    /**
     * Private copy of the last list given to setAppItems; getAppCount reports its size.
     */
    List<AppItemBean> appItems;
    /**
     * Created on first getFilter call and reused afterwards.
     */
    private AppFilter filter;

    private Context context;
    private QuickAccessListener listener;

    private AppDataRepository appRepository;
    private AppPreferences preferences;

    private LayoutInflater inflater;
    /**
     * Advertising id read once in the constructor and appended to one launch URL on click.
     */
    private String aaid;


    /**
     * Holder for CategoryLabel rows (view type 0); shows the label text.
     */
    public final class HeaderHolder extends RecyclerView.ViewHolder
    {

        public TextView titleText;

        public HeaderHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.header);
        }
    }

    /**
     * Holder for AdMarker rows (view type 4); its container receives the shared ad view.
     */
    public final class AdContainerHolder extends RecyclerView.ViewHolder
    {

        public LinearLayout adContainer;

        public AdContainerHolder(View view) {
            super(view);
            adContainer = (LinearLayout) view.findViewById(R.id.apps_vmax_parent);
        }
    }

    /**
     * Holder for String rows (view type 3): a coloured header with an icon over a nested grid of
     * that category's apps.
     */
    public final class CategoryHeaderHolder extends RecyclerView.ViewHolder
    {

        public TextView headerText;
        public RecyclerView appRecycler;
        public RelativeLayout headerLayout;
        public ImageView headerIcon;

        public CategoryHeaderHolder(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.top_apps_header_text);
            headerLayout = (RelativeLayout) view.findViewById(R.id.top_apps_header);
            appRecycler = (RecyclerView) view.findViewById(R.id.group_app_recycler_view);
            headerIcon = (ImageView) view.findViewById(R.id.app_header_icon);
        }
    }

    /**
     * Holder for view type 5, inflated from the same card layout as the category header but also
     * reaching the card view to set its margins.
     */
    public final class SponsoredHeaderHolder extends RecyclerView.ViewHolder
    {

        public TextView headerText;
        public RecyclerView appRecycler;
        public RelativeLayout headerLayout;
        public ImageView headerIcon;
        public CardView cardView;

        public SponsoredHeaderHolder(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.top_apps_header_text);
            headerLayout = (RelativeLayout) view.findViewById(R.id.top_apps_header);
            appRecycler = (RecyclerView) view.findViewById(R.id.group_app_recycler_view);
            headerIcon = (ImageView) view.findViewById(R.id.app_header_icon);
            cardView = (CardView) view.findViewById(R.id.top_app_cardview);
        }
    }

    public final class AdGridHolder extends RecyclerView.ViewHolder
    {

        public TextView titleText;
        public ImageView thumbnail1;
        public ImageView thumbnail2;
        public ImageView thumbnail3;
        public ImageView thumbnail4;

        protected AdGridHolder() {
            super(null);
        }
    }

    /**
     * Holder for AppItemBean rows of type 1 (view type 1); binds an other-app title and icon.
     */
    public final class AppHolder extends RecyclerView.ViewHolder
    {
        public TextView titleText;
        public ImageView iconView;

        public AppHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.top_apps_text);
            iconView = (ImageView) view.findViewById(R.id.top_apps_default_img_id);
        }
    }

    /**
     * Holder for view type 2, used for AppItemBean rows not of type 1 when layoutType is not 1.
     */
    public final class SponsoredAppHolder extends RecyclerView.ViewHolder
    {
        public TextView titleText;
        public ImageView iconView;

        public SponsoredAppHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.top_apps_text);
            iconView = (ImageView) view.findViewById(R.id.top_apps_default_img_id);
        }
    }

    /**
     * Placeholder row type with no data; where it appears the adapter shows the ad container at
     * full width.
     */
    public static final class AdMarker
    {

    }

    /**
     * Filtering runs performFiltering off the main thread and publishResults on it, as
     * android.widget.Filter does, so only publishResults touches displayItems.
     */
    public final class AppFilter extends Filter
    {

        @Override
        protected final Filter.FilterResults performFiltering(CharSequence constraint)
        {
            Filter.FilterResults filterresults = new Filter.FilterResults();
            ArrayList<Object> allRows;
            // The copy is taken under the lock so the loop below works on a snapshot that later
            // reassignments of originalItems cannot change.
            synchronized (filterLock)
            {
                allRows = new ArrayList<>(originalItems);
            }
            // A null or empty query restores every row, including headers, labels and the ad
            // marker.
            if (constraint == null || constraint.length() == 0)
            {
                filterresults.values = allRows;
                filterresults.count = allRows.size();
            } else
            {
                // Lower-casing both the query and each title makes the match case-insensitive.
                String query = constraint.toString().toLowerCase();
                ArrayList<Object> items = allRows;
                int size = items.size();
                ArrayList<Object> matches = new ArrayList<>();
                for (int index = 0; index < size; index++)
                {
                    String title = null;
                    // Headers, labels and ad markers are skipped, so a non-empty query yields only
                    // matching app rows and the result has no section headers or ad slot.
                    if ((items.get(index) instanceof String) || items.get(index) instanceof TopAppsAdapter.AdMarker || items.get(index) instanceof TopAppsAdapter.CategoryLabel)
                        continue;
                    // Type 1 reads the title from the other-app bean and type 0 from the sponsored
                    // bean; any other type leaves title null and the item is dropped.
                    if (((AppItemBean)items.get(index)).getType() == 1)
                    {
                        TopAppsBean.QuickAccess otherApp = ((AppItemBean)items.get(index)).getAsOtherApp();
                        title = otherApp.getTitle();
                    }
                    if (((AppItemBean)items.get(index)).getType() == 0)
                    {
                        TopAppsNewBean.QuickAccess sponsoredApp = ((AppItemBean)items.get(index)).getAsSponsoredApp();
                        title = sponsoredApp.getTitle();
                    }
                    if (title != null)
                    {
                        title = title.toLowerCase();
                        // A substring match on the whole lowercased title keeps the item; for
                        // example query "Map" becomes "map", and title "City Maps" becomes "city
                        // maps", which contains it.
                        if (!title.contains(query))
                        {
                            String words[] = title.split(" ");
                            int wordCount = words.length;
                            int wordIndex = 0;
                            while (wordIndex < wordCount)
                            {
                                if (words[wordIndex].contains(query))
                                {
                                    matches.add(items.get(index));
                                    break;
                                }
                                wordIndex++;
                            }
                        } else
                        {
                            matches.add(items.get(index));
                        }
                    }
                }

                filterresults.values = matches;
                filterresults.count = matches.size();
            }
            return filterresults;
        }

        @Override
        protected final void publishResults(CharSequence charsequence, Filter.FilterResults filterresults)
        {
            // Replacing displayItems also changes what the span lookup and getItemViewType see, so
            // widths and types follow the filtered rows.
            displayItems = (List)filterresults.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Row type for plain section labels, bound by HeaderHolder and always given full width.
     */
    public static final class CategoryLabel
    {

        String label;

        public CategoryLabel(String s)
        {
            label = s;
        }
    }

    /**
     * The context must implement QuickAccessListener, or the cast below throws ClassCastException;
     * click handlers route launches through that listener.
     */
    public TopAppsAdapter(Context context, GridLayoutManager layoutManager)
    {
        originalItems = null;
        sectionedItems = null;
        adView = null;
        displayItems = null;
        layoutType = -1;
        this.context = context;
        this.listener = (QuickAccessListener) context;
        this.layoutManager = layoutManager;
        appRepository = AppDataRepository.getInstance(context);
        preferences = AppPreferences.getInstance(context);
        aaid = preferences.getAdvertisingId();
        inflater = LayoutInflater.from(context);
        // AdManager.getInstance is called before createAdView and its return value is not kept.
        AdManager.getInstance(this.context);
        adView = AdManager.createAdView(this);
    }


    /**
     * Copies the list so later changes to the caller's list do not reach the adapter; a null list
     * throws from the ArrayList constructor. This method does not call notifyDataSetChanged
     * itself.
     */
    public final void setAppItems(List<AppItemBean> items, int layoutType)
    {
        if (appItems != null){
            appItems.clear();
        }
        appItems = new ArrayList<>(items);
        this.layoutType = layoutType;
        rebuildDisplayList(layoutType);
    }

    /**
     * Detaches the shared ad view from its current parent; Android throws when adding a view that
     * already has a parent, so this must precede every addView.
     */
    public final void removeAdView()
    {
        if (adView != null && adView.getParent() != null)
        {
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
    }

    /**
     * Counts the input app items, not the displayed rows, so headers, labels and the ad marker are
     * not included and filtering does not change it.
     */
    public final int getAppCount()
    {
        if (appItems != null)
        {
            return appItems.size();
        } else
        {
            return 0;
        }
    }

    /**
     * Rebuilds from appItems: the repository builds the sectioned list, a new span lookup is
     * installed, and both row lists are replaced with fresh copies.
     */
    public final void rebuildDisplayList(int layoutType)
    {
        List<AppItemBean> items = appItems;
        this.layoutType = layoutType;
        // The result mixes Strings, CategoryLabels, AdMarkers and AppItemBeans; every branch below
        // tells rows apart by their runtime class.
        sectionedItems = appRepository.buildAppItems(layoutType,items);
        // Span sizes are looked up by position in displayItems, the rows shown.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public final int getSpanSize(int position)
            {
                boolean fullWidth;
                // Markers, labels and header strings are always full width, and app items are full
                // width only when layoutType is 1. For example, with layoutType 0 an app row
                // returns 1, so four apps share a four-span line; with layoutType 1 each app takes
                // all 4.
                if ((displayItems.size() > 0 && (displayItems.get(position) instanceof TopAppsAdapter.AdMarker)) || (displayItems.get(position) instanceof TopAppsAdapter.CategoryLabel) || ((displayItems.get(position) instanceof String)) || (displayItems.size() > 0 && TopAppsAdapter.this.layoutType == 1 && (displayItems.get(position) instanceof AppItemBean)))
                {
                    fullWidth = true;
                } else
                {
                    fullWidth = false;
                }
                if (fullWidth)
                {
                    return 4;
                } else
                {
                    return 1;
                }
            }

        });
        // The old lists are cleared before new ones are made; originalItems and displayItems are
        // separate copies, so filtering the shown rows never changes the filter source.
        if (originalItems != null){
            originalItems.clear();
        }
        originalItems = new ArrayList<>(sectionedItems);
        if (displayItems != null){
            displayItems.clear();
        }
        displayItems = new ArrayList<>(sectionedItems);
        // An analytics event is logged on every rebuild, including the one made by setAppItems.
        Analytics.logEvent("Sort By Category", "Apps");
    }

    /**
     * Types 1 and 2 share the item layout, 3 and 5 share the card layout, 4 uses the ad parent and
     * 0 the list header; for any other value holder stays null.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1)
        {
            View view = inflater.inflate(R.layout.top_apps_default_item_layout, viewgroup, false);
            holder = new AppHolder(view);
        } else
        if (viewType == 2)
        {
            View view = inflater.inflate(R.layout.top_apps_default_item_layout, viewgroup, false);
            holder = new SponsoredAppHolder(view);
        } else
        if (viewType == 5)
        {
            View view = inflater.inflate(R.layout.top_apps_cardview, viewgroup, false);
            holder = new SponsoredHeaderHolder(view);
        } else
        if (viewType == 3)
        {
            View view = inflater.inflate(R.layout.top_apps_cardview, viewgroup, false);
            holder = new CategoryHeaderHolder(view);
        } else
        if (viewType == 4)
        {
            LinearLayout linearlayout = (LinearLayout)inflater.inflate(R.layout.apps_adparent_item, viewgroup, false);
            holder = new AdContainerHolder(linearlayout);
        } else
        if (viewType == 0)
        {
            View view = inflater.inflate(R.layout.top_apps_default_list_header, viewgroup, false);
            holder = new HeaderHolder(view);
        }


        return holder;
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Stays -1 only when a row matches none of the four classes checked below.
        int viewType = -1;
        if (displayItems.get(position) instanceof String)
        {
            viewType = 3;
        } else
        if (displayItems.get(position) instanceof TopAppsAdapter.AdMarker)
        {
            viewType = 4;
        } else
        if (displayItems.get(position) instanceof AppItemBean)
        {
            // Type 1 items get view type 1; others get 5 when layoutType is 1 and 2 otherwise. For
            // example, a type 0 item with layoutType 1 becomes a sponsored header card, not a
            // sponsored app tile.
            if (((AppItemBean)displayItems.get(position)).getType() == 1)
            {
                viewType = 1;
            } else
            if (layoutType == 1)
            {
                return 5;
            } else
            {
                return 2;
            }
        } else
        if (displayItems.get(position) instanceof TopAppsAdapter.CategoryLabel)
        {
            return 0;
        }
        return viewType;
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder , int position)
    {
        // Branches are chosen by holder class, which onCreateViewHolder fixed from the view type
        // of the same position.
        if ((holder instanceof CategoryHeaderHolder))
        {
            CategoryHeaderHolder categoryholder = (CategoryHeaderHolder)holder;
            String category = (String)displayItems.get(position);
            categoryholder.headerText.setText(category);
            Integer headerColor = null;
            // A new Random on each bind means fallback header colours change every time the row is
            // rebound.
            Random random = new Random();
            // The icon is chosen by exact, case-sensitive match on the category string; any other
            // name gets the generic touch icon.
            if (category.equals("News"))
            {
                categoryholder.headerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_news));
            } else
            if (category.equals("Banking"))
            {
                categoryholder.headerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_banking));
            } else
            if (category.equals("Medical"))
            {
                categoryholder.headerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_medical));
            } else
            if (category.equals("Shopping"))
            {
                categoryholder.headerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_shopping));
            } else
            if (category.equals("Utility"))
            {
                categoryholder.headerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_utility));
            } else
            if (category.equals("Video"))
            {
                categoryholder.headerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_video));
            } else
            if (category.equals("Cabs"))
            {
                categoryholder.headerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cabs));
            } else
            {
                categoryholder.headerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_touch_app_black_24dp));
            }
            // The header colour comes from the first app in this category; the list is also what
            // the nested CategoryAdapter shows.
            categoryApps = appRepository.filterTopAppsByCategory(category);
            if (!categoryApps.isEmpty() && categoryApps.get(0) != null){
                try{
                    String theme_color = categoryApps.get(0).getTheme_color();
                    // A null, empty or literal "null" theme colour falls back to a random opaque
                    // colour (alpha 255).
                    if(theme_color == null || theme_color.isEmpty() || theme_color.equals("null") || theme_color.equals("")){
                        headerColor = Integer.valueOf(Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256)));
                    }else{
                        // Color.parseColor throws IllegalArgumentException on a malformed string,
                        // which the catch below turns into a random colour.
                        headerColor = Integer.valueOf(Color.parseColor(theme_color));
                    }
                }catch (Exception e){
                    // Unparsable theme colour: use a random colour instead
                    headerColor = Integer.valueOf(Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256)));
                }
            }else{
                // With no apps, or a null first entry, there is no theme colour, so the header
                // gets a random colour.
                headerColor = Integer.valueOf(Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
            categoryholder.headerLayout.setBackgroundColor(headerColor.intValue());
            // The nested adapter gets no dialog and a false flag, and is recreated on each bind.
            CategoryAdapter categoryadapter = new CategoryAdapter(context, null, category, false);
            // The arguments are 4 spans, vertical orientation and reversed layout. A new
            // nested adapter and layout manager are created on every bind.
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, true);
            // Clearing the reverse flag set in the constructor lays the nested items out in normal
            // top-to-bottom order.
            gridlayoutmanager.setReverseLayout(false);
            categoryholder.appRecycler.setLayoutManager(gridlayoutmanager);
            categoryholder.appRecycler.setAdapter(categoryadapter);
        } else
        if ((holder instanceof SponsoredHeaderHolder)) {
            SponsoredHeaderHolder sponsoredHolder = (SponsoredHeaderHolder)holder;
            ((ViewGroup.MarginLayoutParams)sponsoredHolder.cardView.getLayoutParams()).setMargins(AppUtils.dpToPx(8F), AppUtils.dpToPx(17F), AppUtils.dpToPx(8F), AppUtils.dpToPx(17F));
            sponsoredHolder.cardView.requestLayout();
            sponsoredHolder.headerText.setText("SPONSORED APPS");
            sponsoredHolder.headerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sponsored));
            sponsoredHolder.headerLayout.setBackgroundColor(context.getResources().getColor(R.color.accent_color));
            // The nested sponsored grid gets a new adapter and a four-span manager on every bind,
            // like the category card.
            SponsoredAdapter sponsoredAdapter = new SponsoredAdapter(context);
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, true);
            gridlayoutmanager.setReverseLayout(false);
            sponsoredHolder.appRecycler.setLayoutManager(gridlayoutmanager);
            sponsoredHolder.appRecycler.setAdapter(sponsoredAdapter);
        } else
        if ((holder instanceof AdGridHolder))
        {
            AdGridHolder gridHolder = (AdGridHolder)holder;
            final String category = (String)displayItems.get(position);
            gridHolder.titleText.setText(category);
            categoryApps = appRepository.filterTopAppsByCategory(category);
            if (categoryApps != null)
            {
                if (categoryApps.size() > 0 && categoryApps.get(0) != null && !categoryApps.get(0).getImageURL().isEmpty())
                {
                    gridHolder.thumbnail1.setVisibility(View.VISIBLE);
                    gridHolder.thumbnail2.setVisibility(View.INVISIBLE);
                    gridHolder.thumbnail3.setVisibility(View.INVISIBLE);
                    gridHolder.thumbnail4.setVisibility(View.INVISIBLE);

                    Glide.with(context).load(categoryApps.get(0).getImageURL()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(gridHolder.thumbnail1);
                }
                if (categoryApps.size() > 1 && categoryApps.get(1) != null && !categoryApps.get(1).getImageURL().isEmpty())
                {
                    gridHolder.thumbnail1.setVisibility(View.VISIBLE);
                    gridHolder.thumbnail2.setVisibility(View.VISIBLE);
                    gridHolder.thumbnail3.setVisibility(View.INVISIBLE);
                    gridHolder.thumbnail4.setVisibility(View.INVISIBLE);
                    Glide.with(context).load(categoryApps.get(1).getImageURL()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(gridHolder.thumbnail2);
                }
                if (categoryApps.size() > 2 && categoryApps.get(2) != null && !categoryApps.get(2).getImageURL().isEmpty())
                {
                    gridHolder.thumbnail1.setVisibility(View.VISIBLE);
                    gridHolder.thumbnail2.setVisibility(View.VISIBLE);
                    gridHolder.thumbnail3.setVisibility(View.VISIBLE);
                    gridHolder.thumbnail4.setVisibility(View.INVISIBLE);
                    Glide.with(context).load(categoryApps.get(2).getImageURL()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(gridHolder.thumbnail3);
                }
                if (categoryApps.size() > 3 && categoryApps.get(3) != null && !categoryApps.get(3).getImageURL().isEmpty())
                {
                    gridHolder.thumbnail1.setVisibility(View.VISIBLE);
                    gridHolder.thumbnail2.setVisibility(View.VISIBLE);
                    gridHolder.thumbnail3.setVisibility(View.VISIBLE);
                    gridHolder.thumbnail4.setVisibility(View.VISIBLE);
                    Glide.with(context).load(categoryApps.get(3).getImageURL()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(gridHolder.thumbnail4);
                }
                gridHolder.itemView.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public final void onClick(View view)
                    {
                        try {
                            Dialog dialog = new Dialog(context);
                            dialog.setContentView(R.layout.home_seeall_popup);
                            dialog.setCanceledOnTouchOutside(true);
                            dialogRecycler = (RecyclerView) dialog.findViewById(R.id.recyclerView);
                            dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
                            dialogTitle.setText(category);
                            layoutManager = new GridLayoutManager(context, 3);
                            dialogRecycler.setLayoutManager(layoutManager);
                            CategoryAdapter categoryadapter = new CategoryAdapter(context, dialog, category, true);
                            dialogRecycler.setAdapter(categoryadapter);
                            if (dialog.getWindow() != null)
                            {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            }
                            dialog.show();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }


                    }

                });
            }
        } else{

        // The AppHolder, SponsoredAppHolder and last branches are plain ifs, but the holder
        // classes are distinct, so only one of them matches a given holder.
        if ((holder instanceof AppHolder))
        {
            // Guards against binding after the shown rows were emptied, when the get below would
            // throw.
            if(displayItems.isEmpty()){
                return;
            }
            // Only type 1 items get an AppHolder, so reading the other-app bean matches
            // getItemViewType.
            final TopAppsBean.QuickAccess app = ((AppItemBean)displayItems.get(position)).getAsOtherApp();
            AppHolder appHolder = (AppHolder)holder;
            // The title is trimmed; a null title clears the text so a recycled holder does not
            // keep a previous row's title.
            if (app.getTitle() != null)
            {
                appHolder.titleText.setText(app.getTitle().trim());
            } else
            {
                appHolder.titleText.setText(null);
            }
            String imageUrl = app.getImageURL();
            // A null URL cancels any pending Glide load and clears the drawable, so a recycled
            // view shows no stale icon and no late image lands in it.
            if (imageUrl != null)
            {
                Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(appHolder.iconView);
            } else
            {
                Glide.clear(appHolder.iconView);
                appHolder.iconView.setImageDrawable(null);
            }

            // The listener captures this row's bean, so the values below are read at click time
            // from that bean.
            appHolder.itemView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    String packageName = app.getPackageName();
                    String launchUrl = app.getLaunchURL();
                    String title = app.getTitle();
                    String imageUrl = app.getImageURL();
                    String bgColor = app.getBackground_color();
                    Integer onStart = app.getInterstitial_startAd();
                    Integer onClose = app.getInterstitial_closeAd();
                    Integer landScape = app.getLandscape();
                    Integer external = app.getMultimedia();
                    Integer fullscreen = app.getVideoFullScreen();
                    Integer canSwipeRefresh = app.getSwipe_refresh();
                    // For one specific title the advertising id is appended as an extra query
                    // parameter; the appended text begins with '&'.
                    if ("FaceBook".equals(title))
                    {
                        launchUrl = launchUrl.concat("&aaid=" + aaid);
                    }
                    // An installed package is launched directly; otherwise API 21 and up opens the
                    // web app with all display options, and older versions open the plain URL with
                    // fewer options.
                    if (AppUtils.isAppInstalled(context, packageName))
                    {
                        listener.launchApp(packageName);
                    } else
                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        listener.openWebApp(launchUrl, title, imageUrl, onStart, onClose, bgColor, landScape, external, fullscreen, canSwipeRefresh);
                    } else
                    {
                        listener.openUrl(launchUrl, external, fullscreen, canSwipeRefresh);
                    }
                    // Each click logs two events: one under the app's title and one launch
                    // counter.
                    Analytics.logEvent(title, "Apps");
                    Analytics.logEvent("App_Launches", "Summary");
                }
            });
        }
        if ((holder instanceof SponsoredAppHolder))
        {
            // Same empty guard as the other-app branch, for the sponsored bean read below.
            if(displayItems.isEmpty()){
                return;
            }
            final TopAppsNewBean.QuickAccess app = ((AppItemBean)displayItems.get(position)).getAsSponsoredApp();
            SponsoredAppHolder appHolder = (SponsoredAppHolder)holder;
            if (app.getTitle() != null)
            {
                appHolder.titleText.setText(app.getTitle().trim());
            } else
            {
                appHolder.titleText.setText(null);
            }
            String imageUrl = app.getImageURL();
            if (imageUrl != null)
            {
                Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(appHolder.iconView);
            } else
            {
                Glide.clear(appHolder.iconView);
                appHolder.iconView.setImageDrawable(null);
            }

            appHolder.itemView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    String packageName = app.getPackage_Name();
                    String launchUrl = app.getLaunchURL();
                    String title = app.getTitle();
                    String imageUrl = app.getImageURL();
                    String bgColor = app.getBackground_color();
                    // Sponsored beans have one interstitial value; it fills the fourth openWebApp
                    // argument, the slot the other-app branch uses for its start-ad value, and
                    // zero fills the fifth.
                    Integer onClose = app.getInterstitial_ad();
                    Integer landScape = app.getLandscape();
                    Integer external = app.getMultimedia();
                    Integer fullscreen = app.getVideoFullScreen();
                    Integer canSwipeRefresh = app.getSwipe_refresh();
                    if ("FaceBook".equals(title))
                    {
                        launchUrl = launchUrl.concat("&aaid=" + aaid);
                    }
                    if (AppUtils.isAppInstalled(context,packageName))
                    {
                        listener.launchApp(packageName);
                    } else
                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        listener.openWebApp(launchUrl, title, imageUrl, onClose, Integer.valueOf(0), bgColor, landScape, external, fullscreen, canSwipeRefresh);
                    } else
                    {
                        listener.openUrl(launchUrl, external, fullscreen, canSwipeRefresh);
                    }
                    Analytics.logEvent(title, "Apps");
                    Analytics.logEvent("App_Launches", "Summary");
                }
            });
        }
        // The ad view is detached from any earlier container before being added here, so it moves
        // to the most recently bound ad row.
        if ((holder instanceof AdContainerHolder))
        {
            removeAdView();
            if (adView != null){
                ((AdContainerHolder)holder).adContainer.addView(adView);
            }
        } else
        if ((holder instanceof HeaderHolder))
        {
            HeaderHolder headerHolder = (HeaderHolder)holder;
            // Label rows are CategoryLabel objects; the holder shows their text.
            CategoryLabel categoryLabel = (CategoryLabel)displayItems.get(position);
            headerHolder.titleText.setText(categoryLabel.label);
        }}
    }

    /**
     * Returns zero before the first rebuild, while displayItems is still null.
     */
    @Override
    public final int getItemCount()
    {
        int count = 0;
        if (displayItems != null)
        {
            count = displayItems.size();
        }
        return count;
    }

    /**
     * The same AppFilter is returned on every call, so successive queries share one instance.
     */
    public final Filter getFilter()
    {
        if (filter == null){
            filter = new AppFilter();
        }
        return filter;
    }


}
