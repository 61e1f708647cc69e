/*
 * Empties the search activity's input field on click by setting its text to an empty string.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class SearchClearListener implements View.OnClickListener {
    final EverHubNoteSearchActivity activity;

    SearchClearListener(EverHubNoteSearchActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.searchInput.setText("");
    }
}
