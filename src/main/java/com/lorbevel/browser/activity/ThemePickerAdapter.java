/*
 * Backs a RecyclerView row of round theme-color swatches. The constructor fills a fixed list of
 * hex color strings, one per position, and keeps the hosting context as the QuickAccessListener
 * that receives the chosen color. Tapping a swatch stores its position as the theme index in
 * AppPreferences, hands the parsed color to the host and rebinds every row, so the check mark
 * moves to the row whose position equals the stored index.
 */
package com.lorbevel.browser.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.view.CircleView;
import com.bs.browser.R;

import java.util.ArrayList;
import java.util.List;

public final class ThemePickerAdapter extends RecyclerView.Adapter<ThemePickerAdapter.ColorViewHolder> {
    List<String> colors = new ArrayList<>();
    QuickAccessListener host;
    AppPreferences settings;

    @Override
    public final ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_picker_layout, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(ColorViewHolder holder, final int position) {
        // Color.parseColor turns the #RRGGBB string into an opaque ARGB int.
        holder.colorCircle.setCircleColor(Color.parseColor(colors.get(position)));
        holder.colorCircle.setTag(position);
        // The listener captures this bind's position; notifyDataSetChanged rebinds all rows, so
        // each listener stays paired with its current position.
        holder.colorCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The index is saved rather than the color string, so it maps back to the same
                // color only while the list order stays as built in the constructor.
                settings.setThemeColorIndex(position);
                String color = colors.get(position);
                host.applyThemeColor(Color.parseColor(color));
                notifyDataSetChanged();
            }
        });
        // Only the row whose position equals the stored index shows the check mark; every other
        // row hides it.
        if (settings.getThemeColorIndex() == position) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getItemCount() {
        return colors.size();
    }


    public final class ColorViewHolder extends RecyclerView.ViewHolder {
        private CircleView colorCircle;
        private ImageView selectedMark;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorCircle = ((CircleView) itemView.findViewById(R.id.theme_container));
            selectedMark = ((ImageView) itemView.findViewById(R.id.selected_color));
        }
    }

    /**
     * The context must implement QuickAccessListener, or the cast below throws ClassCastException.
     * The order of additions defines the stored theme index: index 0 is the first entry.
     */
    public ThemePickerAdapter(Context context) {
        colors.add("#5481e6");
        colors.add("#FFFFFF");
        colors.add("#0F9D58");
        colors.add("#2ca8c2");
        colors.add("#FA3C4C");
        colors.add("#D696BB");
        colors.add("#E68585");
        colors.add("#7646FF");
        colors.add("#A695C7");
        colors.add("#FFC300");
        colors.add("#20CEF5");
        colors.add("#FF5CA1");
        colors.add("#6699CC");
        colors.add("#13CF13");
        colors.add("#FF7E29");
        host = (QuickAccessListener) context;
        settings = AppPreferences.getInstance(context);
    }
}
