/*
 * OK-button handler that clears the stored dialog state, runs the activity's positive action, then
 * finishes the activity.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.Pref;

class StandardDialogOkListener2 implements View.OnClickListener {
    StandardDialogOkListener2(final StandardDialogActivity activity) {
        this.activity = activity;
    }

    final StandardDialogActivity activity;
    @Override
    public void onClick(View v) {
        // Cleared before the positive callback runs, in that order.
        Pref.STANDARD_DIALOG_STATE.clear();
        StandardDialogActivity.onPositiveClicked(activity);
        activity.finish();
    }
}
