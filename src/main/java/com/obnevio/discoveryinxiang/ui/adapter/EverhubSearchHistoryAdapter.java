/*
 * Displays the search history strings held by the owning EverHubNoteSearchHistoryFragment, reading
 * fragment.searchHistory directly instead of keeping a copy. Each non-empty entry gets a delete
 * listener on its clear icon and a tap listener on the whole row, both built with the adapter and
 * the bound position. setListener returns the adapter, so it can be chained after the constructor.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.EverHubNoteSearchHistoryFragment;
import com.obnevio.eldaren.R;

public class EverhubSearchHistoryAdapter extends RecyclerView.Adapter {

    /**
     * The list is shared with this fragment, so the fragment must notify the adapter after it
     * changes searchHistory.
     */
    EverHubNoteSearchHistoryFragment fragment;
    EverHubNoteSearchHistoryFragment.HistoryActionListener listener;

    public EverhubSearchHistoryAdapter(EverHubNoteSearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // The count is read from the fragment's list on every call.
        return fragment.searchHistory.size();
    }

    public EverhubSearchHistoryAdapter setListener(EverHubNoteSearchHistoryFragment.HistoryActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;

        // Without the fragment or its list nothing is bound, and the holder keeps whatever it
        // showed before.
        if (fragment == null || fragment.searchHistory == null) {
            return;
        }
        // An empty entry clears the text and listeners the recycled holder may already have.
        if (!TextUtils.isEmpty(fragment.searchHistory.get(position))) {
            viewHolder.historyText.setText(fragment.searchHistory.get(position));

            // Both listeners capture the bind-time position, so after an entry is removed the list
            // must be rebound for the positions to stay correct.
            viewHolder.clearButton.setOnClickListener(new SearchHistoryDeleteListener(this, position));
            viewHolder.itemView.setOnClickListener(new SearchHistoryItemListener(this, position));
        } else {
            viewHolder.historyText.setText("");
            viewHolder.clearButton.setOnClickListener(null);
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Looks up the text and clear icon once per inflated row, so bind does not search the view
     * tree each time.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView historyText;
        ImageView clearButton;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView iconView = itemView.findViewById(R.id.iv_icon);
            this.historyText = itemView.findViewById(R.id.tv_history);
            this.clearButton = itemView.findViewById(R.id.iv_clear);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_everhub_search_history_item, parent, false)
        );
    }
}
