package com.lorbevel.browser.activity.Settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.browser.beans.AdsWhiteListBean;
import com.lorbevel.browser.data.AdsWhiteListStore;
import com.bs.browser.R;

import java.util.List;

/**
 * Shows whitelisted domains, one row each. A row's delete icon removes its domain from the store
 * and also from the list the fragment passed in.
 */
public class WhiteListAdapter extends RecyclerView.Adapter<WhiteListAdapter.WhiteListViewHolder> {

    public static final String TAG = WhiteListAdapter.class.getSimpleName();

    List<AdsWhiteListBean> whiteList;

    @Override
    public final WhiteListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context. attachToRoot is false because RecyclerView adds the
        // view itself.
        View v =
                LayoutInflater.from(context).inflate(R.layout.whitelist_layout,
                        parent, false);
        return new WhiteListViewHolder(v);
    }

    AdsWhiteListStore whiteListDatabase;
    private Context context;

    /**
     * Keeps the caller's list reference rather than a copy, so removals here also change the
     * fragment's list.
     */
    WhiteListAdapter(Context context, List<AdsWhiteListBean> whiteList) {
        this.context = context;
        this.whiteList = whiteList;
        this.whiteListDatabase = AdsWhiteListStore.getInstance(this.context);
    }

    public final class WhiteListViewHolder extends RecyclerView.ViewHolder {

        private TextView domainText;
        private ImageView deleteButton;

        public WhiteListViewHolder(View view) {
            super(view);
            domainText = (TextView) view.findViewById(R.id.whitelist_text);
            deleteButton = (ImageView) view.findViewById(R.id.delete_whitelist);
        }
    }

    @Override
    public final void onBindViewHolder(final WhiteListViewHolder holder, int position) {
        // The item is captured at bind time; the delete click removes it from the store by its
        // domain and from the list at the position the holder has when tapped.
        final AdsWhiteListBean whiteListItem = whiteList.get(position);


        holder.domainText.setText(whiteListItem.getDomain());

        holder.deleteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                        // The store is updated first, so the domain stays gone when the fragment
                        // reloads the list from the store.
                        // A second tap before the removal is laid out finds no position.
                        final int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        whiteListDatabase.removeDomain(whiteListItem.getDomain());
                        whiteList.remove(position);
                        WhiteListAdapter.this.notifyItemRemoved(position);
                    }
                });
    }

    @Override
    public final int getItemCount() {
        // whiteList must not be null, since isEmpty() is called on it. An empty list gives 0.
        return !whiteList.isEmpty() ? whiteList.size() : 0;
    }
}
