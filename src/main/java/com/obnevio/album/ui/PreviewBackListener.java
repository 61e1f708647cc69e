/*
 * Closes the preview activity when the toolbar's navigation button is clicked, without setting any
 * result.
 */
package com.obnevio.album.ui;

import android.view.View;

class PreviewBackListener implements View.OnClickListener {

  final PreviewActivity activity;

  PreviewBackListener(PreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
