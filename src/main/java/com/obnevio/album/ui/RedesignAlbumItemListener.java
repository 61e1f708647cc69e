/*
 * Treats a click at position 0 as the camera entry, and opens the camera, only when the activity's
 * showCamera is set. Any other click does nothing here.
 */
package com.obnevio.album.ui;

import android.view.View;

import com.obnevio.album.bean.AlbumFile;

import listener.AlbumItemListener;

class RedesignAlbumItemListener implements AlbumItemListener {
  final RedesignAlbumActivity activity;

  RedesignAlbumItemListener(RedesignAlbumActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(View view, int position, AlbumFile albumFile) {
    if (activity.showCamera && position == 0) {
      activity.openCamera();
    }
  }
}
