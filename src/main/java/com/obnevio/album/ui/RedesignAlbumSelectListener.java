/*
 * Decides whether a file's selection toggle is allowed and reports the outcome through the
 * callback. The file's selected flag is kept in step with the activity's checkedFiles list.
 * Deselecting is always accepted, while selecting is refused once the list holds maxCount files. A
 * null file returns without calling the callback.
 */
package com.obnevio.album.ui;

import android.widget.Toast;

import com.evernote.util.ToastUtils;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.eldaren.R;

import java.util.ArrayList;

import selection.CheckResultCallback;
import listener.AlbumSelectListener;

class RedesignAlbumSelectListener implements AlbumSelectListener {
  final RedesignAlbumActivity activity;

  RedesignAlbumSelectListener(RedesignAlbumActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSelect(AlbumFile albumFile, CheckResultCallback callback) {
    if (albumFile == null) {
      return;
    }

    if (albumFile.isSelected()) {
      if (activity.checkedFiles != null && activity.checkedFiles.size() > 0) {
        activity.checkedFiles.remove(albumFile);
      }
      albumFile.setSelected(false);
    } else {
      // With maxCount 9 and nine files checked, a tenth file is refused: the callback gets false,
      // a toast is shown and the file's flag stays unset.
      if (activity.checkedFiles != null && activity.checkedFiles.size() >= activity.maxCount) {
        callback.onResult(false);
        ToastUtils.showText(activity.getString(R.string.album_toast_over_max,
            activity.maxCount), Toast.LENGTH_LONG);
        return;
      }

      // The list is created on the first accepted selection.
      if (activity.checkedFiles == null) {
        activity.checkedFiles = new ArrayList<>();
      }
      albumFile.setSelected(true);
      activity.checkedFiles.add(albumFile);
    }

    // The titles are refreshed before the callback reports success.
    RedesignAlbumActivity.Companion.updateTitles(activity);
    callback.onResult(true);
  }
}
