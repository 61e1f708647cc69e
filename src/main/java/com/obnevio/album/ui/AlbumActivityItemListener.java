/*
 * Forwards an item click to AlbumActivity's static selectFolder with the stored activity and the
 * clicked position; the clicked view is not used.
 */
package com.obnevio.album.ui;

import android.view.View;

import listener.AlbumItemClickListener;

class AlbumActivityItemListener implements AlbumItemClickListener {

  final AlbumActivity activity;

  AlbumActivityItemListener(AlbumActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(View v, int position) {
    AlbumActivity.selectFolder(activity, position);
  }
}
