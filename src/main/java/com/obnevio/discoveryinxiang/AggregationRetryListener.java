/*
 * On a retry click, asks the aggregation activity to load the category page again with whatever
 * paging state it holds.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class AggregationRetryListener implements View.OnClickListener {
    final EverHubNoteAggregationActivity activity;

    AggregationRetryListener(EverHubNoteAggregationActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.loadCategoryPage();
    }
}
