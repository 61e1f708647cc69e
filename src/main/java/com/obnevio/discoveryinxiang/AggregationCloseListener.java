/*
 * Closes the note aggregation screen on click by calling finish on the activity passed to the
 * constructor.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class AggregationCloseListener implements View.OnClickListener {
    final EverHubNoteAggregationActivity activity;

    AggregationCloseListener(EverHubNoteAggregationActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.finish();
    }
}
