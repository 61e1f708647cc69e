/*
 * Click listener that forwards a negative button click to the quick note activity's
 * onNegativeClicked.
 */
package com.evernote.ui.dialog;

import android.view.View;

class QuickNoteNegativeClickListener implements View.OnClickListener {
    final QuickNoteDialogActivity activity;

    QuickNoteNegativeClickListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onNegativeClicked();
    }
}
