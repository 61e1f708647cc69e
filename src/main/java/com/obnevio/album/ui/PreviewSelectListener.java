/*
 * Toggles selection of the file at the current preview position. The file's selected flag and the
 * PreviewFile's selected list are kept in agreement. Afterwards it refreshes the select icon and
 * the done-button count.
 */
package com.obnevio.album.ui;

import android.view.View;

import com.obnevio.album.bean.AlbumFile;

class PreviewSelectListener implements View.OnClickListener {
      final PreviewActivity activity;

      PreviewSelectListener(PreviewActivity activity) {
        this.activity = activity;
      }

      @Override
      public void onClick(View v) {
        AlbumFile albumFile =
            activity.previewFile.getFiles().get(activity.previewFile.getPosition());
        if (albumFile != null) {
          if (albumFile.isSelected()) {
            activity.previewFile.getSelectedFiles().remove(albumFile);
            albumFile.setSelected(false);
          } else {
            albumFile.setSelected(true);
            activity.previewFile.getSelectedFiles().add(albumFile);
          }
          // The header shows the selected count, so it is refreshed after every toggle, not only
          // when the page changes.
          activity.updateSelectButton(albumFile);
          activity.updateHeader();
        }
      }
    }
