/*
 * Closes the note search screen on click by calling finish on the activity it was built with.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class SearchCloseListener implements View.OnClickListener {
    final EverHubNoteSearchActivity activity;

    SearchCloseListener(EverHubNoteSearchActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.finish();
    }
}
