/*
 * Dialog button handler that passes the held activity to ActivityUtils.onConfirm and then finishes
 * that activity, whichever button was pressed.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.evernote.common.util.ActivityUtils;

class DialogDismissFinishListener implements DialogInterface.OnClickListener {

    DialogDismissFinishListener(StandardDialogActivity standardActivity, Activity activity) {
        this.activity = activity;
    }

    final Activity activity ;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirm handling runs first, before the activity is asked to finish.
        ActivityUtils.onConfirm(activity);
        activity.finish();
    }
}
