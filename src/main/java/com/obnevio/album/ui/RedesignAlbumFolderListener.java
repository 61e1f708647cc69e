/*
 * Passes the position of the chosen folder from an album item click to the activity's
 * selectFolder; the clicked view is not used.
 */
package com.obnevio.album.ui;

import android.view.View;

import listener.AlbumItemClickListener;

class RedesignAlbumFolderListener implements AlbumItemClickListener {

  final RedesignAlbumActivity activity;

  RedesignAlbumFolderListener(RedesignAlbumActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(View view, int position) {
    activity.selectFolder(position);
  }
}
