/*
 * Cancel handler that only finishes the standard dialog activity, so cancelling the dialog also
 * closes the screen that hosts it.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class StandardDialogCancelListener2 implements DialogInterface.OnCancelListener {

    StandardDialogCancelListener2(final StandardDialogActivity activity) {
        this.activity = activity;
    }

    final StandardDialogActivity activity;

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
