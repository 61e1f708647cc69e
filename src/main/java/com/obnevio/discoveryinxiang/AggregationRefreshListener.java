/*
 * On a swipe refresh, clears the activity's lastNoteGuid and asks it to load the category page
 * again.
 */
package com.obnevio.discoveryinxiang;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class AggregationRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final EverHubNoteAggregationActivity activity;

    AggregationRefreshListener(EverHubNoteAggregationActivity activity2) {
        this.activity = activity2;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        // Reset before loadCategoryPage runs, so that call sees the empty value rather than the
        // last note's guid.
        this.activity.lastNoteGuid = "";
        this.activity.loadCategoryPage();
    }
}
