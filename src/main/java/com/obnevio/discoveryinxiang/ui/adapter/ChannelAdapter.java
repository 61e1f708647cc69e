/*
 * Renders a channel tab list in which position 0 is a fixed recommended tab and each later
 * position shows categories[position - 1]. selectedPosition is the only UI state: the item at that
 * position gets the selected background, and setSelectedPosition redraws all items when it
 * changes. Categories with a reminder show a dot and log an impression. Each tap is handed to a
 * ChannelClickListener built with the adapter and the bound position.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.model.CategoryInfo;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter {

    public OnChannelClickListener listener;
    /**
     * Starts empty rather than null, so getItemCount works before data arrives; setCategories
     * replaces the list by reference.
     */
    List<CategoryInfo> categories = new ArrayList<>();

    /**
     * Defaults to 0, so the recommended tab is selected before any call to setSelectedPosition.
     */
    private int selectedPosition;


    @Override
    public int getItemCount() {
        // Both branches give 1 + size: one slot for the recommended tab plus one per category, so
        // 3 categories give 4 items and an empty list still shows the single recommended tab.
        return categories.size() == 0 ? 1 : 1 + categories.size();
    }

    public void setCategories(List<CategoryInfo> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public List<CategoryInfo> getCategories() {
        return categories;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;

        View bg = viewHolder.itemView.findViewById(R.id.cl_bg);
        // Both branches set a background, so a recycled holder never keeps the selected look from
        // its previous position.
        if (selectedPosition == position) {
            bg.setBackground(ContextCompat.getDrawable(bg.getContext(), R.drawable.everhub_tag_selected_bg));
        } else {
            bg.setBackground(ContextCompat.getDrawable(bg.getContext(), R.drawable.everhub_tag_item_bg));
        }

        TextView title = viewHolder.itemView.findViewById(R.id.tag);
        View dot = viewHolder.itemView.findViewById(R.id.iv_dot);

        int type = getItemViewType(position);
        if (type == 0) {//推荐
            dot.setVisibility(View.GONE);
            title.setText("推荐");
        } else {//分类
            // The index is shifted by one because position 0 is the recommended tab; position 3
            // shows categories[2].
            CategoryInfo categoryInfo = categories.get(position - 1);
            dot.setVisibility(categoryInfo.getShowReminder() ? View.VISIBLE : View.GONE);
            title.setText(categoryInfo.getName());
            // The reminder impression is sent on every bind of a reminded category, so scrolling
            // it back into view sends it again.
            if (categoryInfo.getShowReminder()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("userid", String.valueOf(ServiceLocator.accountManager().getAccount().getUserId()));
                params.put("type", "1");
                params.put("channelid", String.valueOf(categoryInfo.getId()));
                Tracker.trackEvent("discover", "channel", "channel_red_show", null, params);
            }
        }
        // A fresh listener on each bind keeps the captured position in step with the recycled
        // holder.
        viewHolder.itemView.setOnClickListener(new ChannelClickListener(ChannelAdapter.this, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.everhub_tag_item_layout, null, false)
        );
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // The check skips a redraw when the same tab is chosen again; any change rebinds every
        // item, because both the old and the new position need new backgrounds.
        if (this.selectedPosition != position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public void setListener(OnChannelClickListener onChannelClickListener) {
        this.listener = onChannelClickListener;
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnChannelClickListener {
        void onItemClick(int position, CategoryInfo item);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is only the recommended tab and every category is type 1; onCreateViewHolder
        // inflates the same layout for both.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
