/*
 * When the activity's dialog is cancelled, logs it, removes the managed dialog with id 1 and
 * finishes the activity, so cancelling also leaves the tag selection screen.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class SimpleTagSelectionCancelListener implements DialogInterface.OnCancelListener {
    final SimpleTagSelectionActivity activity;

    SimpleTagSelectionCancelListener(SimpleTagSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SimpleTagSelectionActivity.LOGGER.info("finishing activity cancelled", null);
        activity.removeDialog(1);
        activity.finish();
    }
}
