/*
 * Opens the preview at position 0 only when at least one file is checked; with a null or empty
 * checked list the click does nothing.
 */
package com.obnevio.album.ui;

import android.view.View;

class RedesignAlbumConfirmListener implements View.OnClickListener {

  final RedesignAlbumActivity activity;

  RedesignAlbumConfirmListener(RedesignAlbumActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (activity.checkedFiles != null && activity.checkedFiles.size() > 0) {
      RedesignAlbumActivity.Companion.openPreview(activity, false, 0);
    }
  }
}
