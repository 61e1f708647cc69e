/*
 * Cancel handler for a smart notebook settings dialog that marks the activity as cancelled and no
 * longer processing.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class SmartNotebookCancelListener implements DialogInterface.OnCancelListener {
    final SmartNotebookSettingsActivity activity;

    SmartNotebookCancelListener(SmartNotebookSettingsActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        SmartNotebookSettingsActivity smartNotebookSettingsActivity = this.activity;
        // Both flags are set together, so the activity sees a cancelled run rather than one still
        // in progress.
        smartNotebookSettingsActivity.cancelled = true;
        smartNotebookSettingsActivity.processing = false;
    }
}
