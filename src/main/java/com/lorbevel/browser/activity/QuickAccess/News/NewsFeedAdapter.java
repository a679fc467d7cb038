/*
 * Feeds a RecyclerView of news from a mixed Object list: NewsPointBean.ItemsEntity entries render
 * as a large header row at every tenth position and as cards elsewhere, and LoadingMarker entries
 * render as a progress row. The owner fills and edits items directly, then calls removeLastItem
 * and notifyDataSetChanged as pages arrive. Binding a card works out the item's age into shared
 * fields and picks a short label from them. Tapping any news row gathers every non-marker item's
 * link and headline into a list and opens WebViewPagerActivity at the tapped row's layout
 * position.
 */
package com.lorbevel.browser.activity.QuickAccess.News;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.browser.activity.FullScreenWebApp.WebViewPagerActivity;
import com.lorbevel.browser.beans.NewsPagerBean;
import com.lorbevel.browser.beans.NewsPointBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.bs.browser.R;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class NewsFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Entries are either NewsPointBean.ItemsEntity or LoadingMarker; any other type would fail the
     * casts in onBindViewHolder. The list is replaced and appended to from outside the adapter.
     */
    List<Object> items = new ArrayList<Object>();
    private LayoutInflater inflater;
    /**
     * Position from the most recent onBindViewHolder call, which is the row just brought on screen
     * rather than the first visible one.
     */
    private int boundPosition;
    /**
     * The age fields are written on each card bind and read later in that same bind; as instance
     * fields they are shared by every card.
     */
    long timeDiffMillis;
    int days;
    int hours;
    int minutes;
    int seconds;
    AppDataRepository repository;

    public NewsFeedAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        repository = AppDataRepository.getInstance(this.context);
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // A marker wins over the position rule, so a LoadingMarker at position 10 still gets type
        // 2; news at positions 0, 10, 20 and so on gets the header type 0, and all other news gets
        // the card type 1.
        if (items.get(position) instanceof LoadingMarker) {
            return 2;
        } else if (position % 10 == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only types 0, 1 and 2 come from getItemViewType; any other value would leave the holder
        // null.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.news_header_layout, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.home_imageview_item, parent, false);
            viewHolder = new CardViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_progress, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boundPosition = position;
        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            NewsPointBean.ItemsEntity item = (NewsPointBean.ItemsEntity) items.get(position);
            // Only the first image is used, and get(0) runs before the null check, so the item
            // needs at least one image entry.
            String url = item.getImages().get(0);
            headerViewHolder.title.setText(item.getHl());
            if (url != null) {
                Glide.with(context).load(url).fitCenter().into(headerViewHolder.image);
            }

            headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The pager list is rebuilt at click time from the current items, skipping
                    // markers, so it includes pages loaded after this row was bound.
                    List<NewsPagerBean> newsPagerBeans = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (!(items.get(i) instanceof LoadingMarker)) {
                            NewsPagerBean pagerBean = new NewsPagerBean();
                            NewsPointBean.ItemsEntity entity = (NewsPointBean.ItemsEntity) items.get(i);
                            pagerBean.setURL(entity.getMwu());
                            pagerBean.setTitle(entity.getHl());
                            newsPagerBeans.add(pagerBean);
                        }
                    }
                    Intent myIntent = new Intent(context, WebViewPagerActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("webview_pager_data", (Serializable) newsPagerBeans);
                    // getLayoutPosition is read when the row is clicked, not at bind time, so it
                    // still matches if rows moved after binding.
                    bundle.putInt("newsPosition", headerViewHolder.getLayoutPosition());
                    myIntent.putExtra("BUNDLE", bundle);
                    context.startActivity(myIntent);
                }
            });
        } else if (holder instanceof CardViewHolder) {
            final CardViewHolder cardViewHolder = (CardViewHolder) holder;
            NewsPointBean.ItemsEntity item = (NewsPointBean.ItemsEntity) items.get(position);
            String cardImageUrl = item.getImages().get(0);

            // Age of the item relative to now; IST dates are parsed as GMT+05:30.
            String date = item.getDl();
            try {
                // The current time is formatted and parsed back with the same pattern, so both
                // dates lose their milliseconds and go through the same zone handling before they
                // are subtracted.
                DateFormat formatter = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.US);
                String currentTime = formatter.format(new Date());
                Date publishedDate = formatter.parse(
                        date.replaceAll("IST", "GMT+05:30"));
                Date currentDate = formatter.parse(currentTime);
                timeDiffMillis = currentDate.getTime() - publishedDate.getTime();
                // Splits the gap into whole days, then the hours, minutes and seconds left over;
                // for example 26 h 20 min gives days 1, hours 2, minutes 20, seconds 0.
                days = (int) (timeDiffMillis / (1000 * 60 * 60 * 24));
                hours = (int) ((timeDiffMillis - (1000L * 60 * 60 * 24 * days))
                        / (1000 * 60 * 60));
                minutes = (int) (timeDiffMillis - (1000L * 60 * 60 * 24 * days)
                        - (1000 * 60 * 60 * hours)) / (1000 * 60);
                seconds = (int) ((timeDiffMillis
                        - (1000L * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)
                        - (1000 * 60 * minutes)) / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (cardImageUrl == null) {
                cardImageUrl = item.getImages().get(0);
            }
            if (cardImageUrl != null) {
                Glide.with(context).load(cardImageUrl).centerCrop().into(
                        cardViewHolder.cardImage);
            }
            cardViewHolder.cardTitle.setText(item.getHl());
            cardViewHolder.cardSource.setText(item.getPn());
            // Labels are set in order and each later match overwrites the earlier one: a 3 h 20
            // min gap first sets "- 20 mins" and then "- 3 hr", while a 10-minute gap ends at "-
            // now".
            if (timeDiffMillis < 1) {
                cardViewHolder.cardDate.setText("- now");
            }
            if (minutes >= 0 && minutes <= 15) {
                cardViewHolder.cardDate.setText("- now");
            }
            if (minutes > 15) {
                cardViewHolder.cardDate.setText("- " + minutes + " mins");
            }
            // Hours are counted within the current day, and any whole day wins over them: a
            // 1-day-3-hour-old item shows "- 1 days".
            if (hours > 0) {
                cardViewHolder.cardDate.setText("- " + hours + " hr");
            }
            if (days > 0) {
                cardViewHolder.cardDate.setText("- " + days + " days");
            }
            cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    List<NewsPagerBean> newsPagerBeans = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (!(items.get(i) instanceof LoadingMarker)) {
                            NewsPagerBean pagerBean = new NewsPagerBean();
                            NewsPointBean.ItemsEntity entity = (NewsPointBean.ItemsEntity) items.get(i);
                            pagerBean.setURL(entity.getMwu());
                            pagerBean.setTitle(entity.getHl());
                            newsPagerBeans.add(pagerBean);
                        }
                    }
                    Intent myIntent = new Intent(context, WebViewPagerActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("webview_pager_data", (Serializable) newsPagerBeans);
                    bundle.putInt("newsPosition", cardViewHolder.getLayoutPosition());
                    myIntent.putExtra("BUNDLE", bundle);
                    context.startActivity(myIntent);
                }
            });
        }
    }

    /**
     * Holds the progress row inflated for LoadingMarker entries; it binds nothing.
     */
    protected final class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the card's views once per inflated row, so each bind only sets values.
     */
    public final class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView videoPlayButton;
        ImageView cardImage;
        TextView cardTitle;
        TextView cardSource;
        TextView cardDate;

        public CardViewHolder(View itemView) {
            super(itemView);
            videoPlayButton = (ImageView) itemView.findViewById(R.id.VideoPreviewPlayButton);
            cardImage = (ImageView) itemView.findViewById(R.id.card_imageView);
            cardTitle = (TextView) itemView.findViewById(R.id.card_title);
            cardSource = (TextView) itemView.findViewById(R.id.card_source);
            cardDate = (TextView) itemView.findViewById(R.id.card_publishDate);
        }
    }

    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.header_title);
            image = (ImageView) itemView.findViewById(R.id.header_image);
        }
    }

    // Placeholder item shown as a progress row at the end of the list.
    public static final class LoadingMarker {
        public LoadingMarker() {
        }
    }

    /**
     * Read by the fragment's scroll listener to decide which floating buttons to show.
     */
    public final int getLastBoundPosition() {
        return boundPosition;
    }

    /**
     * Drops the final entry, which the fragment uses to take off the trailing progress row. It
     * does not notify the RecyclerView, so callers must call notifyDataSetChanged, and on an empty
     * list it throws IndexOutOfBoundsException.
     */
    public final void removeLastItem() {
        items.remove(items.size() - 1);
    }
}
