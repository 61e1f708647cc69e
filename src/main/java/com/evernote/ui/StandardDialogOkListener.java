/*
 * Runs the activity's OK handling and then finishes the activity, so OK ends the dialog screen
 * after that handling.
 */
package com.evernote.ui;

import android.view.View;

class StandardDialogOkListener implements View.OnClickListener {
  final StandardDialogActivity activity;

  StandardDialogOkListener(StandardDialogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    StandardDialogActivity.handleOkClick(activity);
    activity.finish();
  }

}
