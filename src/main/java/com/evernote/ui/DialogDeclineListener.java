/*
 * Forwards a button click to the standard dialog activity's handleDialogResult, passing the stored
 * activity with false for the first flag and true for the second.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class DialogDeclineListener implements DialogInterface.OnClickListener {
    final StandardDialogActivity dialogActivity;
    final Activity activity;

    DialogDeclineListener(StandardDialogActivity dialogActivity, Activity activity) {
        this.dialogActivity = dialogActivity;
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the button index are ignored, so any button wired here counts as a
        // decline.
        dialogActivity.handleDialogResult(activity, false, true);


    }
}
