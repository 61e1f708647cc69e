/*
 * Click listener that forwards a positive button click to the quick note activity's
 * onPositiveClicked.
 */
package com.evernote.ui.dialog;

import android.view.View;

class QuickNotePositiveClickListener implements View.OnClickListener {
    final QuickNoteDialogActivity activity;

    QuickNotePositiveClickListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onPositiveClicked();
    }
}
