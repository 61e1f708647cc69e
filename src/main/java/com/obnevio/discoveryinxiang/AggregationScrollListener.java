/*
 * Requests the next category page when a scroll state change finds the last adapter item fully
 * visible.
 */
package com.obnevio.discoveryinxiang;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

class AggregationScrollListener extends RecyclerView.OnScrollListener {
    final EverHubNoteAggregationActivity activity;

    AggregationScrollListener(EverHubNoteAggregationActivity activity2) {
        this.activity = activity2;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Checked on every state change, including idle, so one gesture can request more than
        // once; with an empty adapter the target is -1, which is also what
        // findLastCompletelyVisibleItemPosition returns when nothing is fully visible, so a load
        // is requested.
        if (this.activity.layoutManager.findLastCompletelyVisibleItemPosition() == this.activity.adapter.getItemCount() - 1) {
            this.activity.loadCategoryPage();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        Objects.requireNonNull(this.activity.adapter);
    }
}
