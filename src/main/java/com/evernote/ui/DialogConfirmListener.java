/*
 * Forwards a positive button click to the standard dialog activity's handleDialogResult, passing
 * the stored activity with true for both flags.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final StandardDialogActivity dialogActivity;
    final Activity activity;

    DialogConfirmListener(StandardDialogActivity dialogActivity, Activity activity) {
        this.dialogActivity = dialogActivity;
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the button index are ignored, so any button wired to this listener counts
        // as a confirm.
        dialogActivity.handleDialogResult(activity, true, true);


    }
}
