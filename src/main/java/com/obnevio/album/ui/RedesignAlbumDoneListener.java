/*
 * Every click opens the folder dialog through the companion's showFolderDialog, whichever view was
 * clicked.
 */
package com.obnevio.album.ui;

import android.view.View;

class RedesignAlbumDoneListener implements View.OnClickListener {

  final RedesignAlbumActivity activity;

  RedesignAlbumDoneListener(RedesignAlbumActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    RedesignAlbumActivity.Companion.showFolderDialog(activity);
  }
}
