/*
 * Binds topic titles and icon resource ids, paired by index, into grid cells, loading each icon
 * through Glide. A tap builds a topic list made of two fixed names followed by every grid title.
 * It then starts NewsTopicActivity with that list and the tapped cell's position, which the
 * activity shifts by two to select the matching page.
 */
package com.lorbevel.browser.activity.QuickAccess.News;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bs.browser.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class NewsTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<String> titles;
    ArrayList<Integer> iconIds;
    private LayoutInflater inflater;
    GridLayoutManager layoutManager;

    public NewsTopicAdapter(Context context, ArrayList<String> titles, ArrayList<Integer> iconIds, GridLayoutManager layoutManager) {
        this.context = context;
        this.titles = titles;
        this.iconIds = iconIds;
        this.layoutManager = layoutManager;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.news_topic_layout, parent, false);
        return new TopicViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicViewHolder) {
            final TopicViewHolder topicHolder = (TopicViewHolder) holder;
            // titles and iconIds must have the same length, since getItemCount follows titles
            // alone.
            topicHolder.titleView.setText(titles.get(position));

            // The icon is a drawable resource id, which Glide loads and center-crops into the
            // cell.
            Glide.with(context).load(iconIds.get(position)).centerCrop().into(topicHolder.iconView);

            topicHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not taken from the bound value, so it
                    // reflects the holder's current place in the layout.
                    int position = topicHolder.getLayoutPosition();
                    String topic = titles.get(position);
                    ArrayList<String> topics = new ArrayList<String>();
                    topics.add("Top-News");
                    topics.add("Entertainment");
                    // For the list from NewsMoreFragment this gives Top-News, Entertainment,
                    // Politics, Cricket and so on, so grid position p maps to page p+2.
                    topics.addAll(titles);

                    Intent intent = new Intent(context, NewsTopicActivity.class);
                    intent.putStringArrayListExtra("Topics", topics);

                    intent.putExtra("NewsTopic", topic);
                    intent.putExtra("NewsTopicPosition", topicHolder.getLayoutPosition());

                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null title list yields an empty grid.
        return (titles != null) ? titles.size() : 0;
    }

    public final class TopicViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView iconView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.topic_name);
            iconView = (ImageView) itemView.findViewById(R.id.topic_image);
        }
    }
}
