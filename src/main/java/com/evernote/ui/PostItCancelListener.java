/*
 * Cancel handler that logs, removes managed dialog 3 and finishes the settings activity, so
 * cancelling that dialog also leaves the screen.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class PostItCancelListener implements DialogInterface.OnCancelListener {
    PostItCancelListener(final PostItSettingsActivity activity) {
        this.activity = activity;
    }

    final PostItSettingsActivity activity;

    @Override
    public void onCancel(DialogInterface dialog) {
        PostItSettingsActivity.LOGGER.debugWithThrowable("finishing activity cancelled", null);
        activity.removeDialog(3);
        activity.finish();
    }
}
