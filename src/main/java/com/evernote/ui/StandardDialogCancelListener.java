/*
 * Closes the standard dialog through its activity when the dialog is cancelled, passing the host
 * activity with both closeDialog flags false.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogCancelListener implements DialogInterface.OnCancelListener {
  final StandardDialogActivity activity;
  final Activity host;

  StandardDialogCancelListener(StandardDialogActivity activity, Activity host) {
    this.activity = activity;
    this.host = host;
  }

  @Override
  public void onCancel(DialogInterface di) {
    activity.closeDialog(host, false, false);
  }
}
