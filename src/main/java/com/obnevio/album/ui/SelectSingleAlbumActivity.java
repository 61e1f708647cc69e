/*
 * Single-pick variant of the album screen. It hides the bottom sheet, turns off multi-select and
 * sends item selection to a SingleAlbumPicker. It also clears the toolbar subtitle and adds no
 * options menu items. Loaded data is filtered before the parent class handles it.
 */
package com.obnevio.album.ui;

import android.view.Menu;
import android.view.View;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.album.callback.SingleAlbumPicker;

public class SelectSingleAlbumActivity extends AlbumActivity {

  public static final int SELECT_LIMIT = 0;

  @Override
  public void onAlbumDataLoaded(ArrayList<AlbumFolder> data, ArrayList<AlbumFile> defaultFiles) {
    // Only the first folder is filtered; any other folders keep their GIF files.
    if (data != null && data.size() >= 1) {
      AlbumFolder folder = data.get(0);

      // Drop GIF files from the first folder
      List<AlbumFile> files = new ArrayList<>(folder.getFiles());
      // The copy is taken first because the folder's own list is cleared and refilled in place, so
      // only non-GIF files remain, in their original order.
      folder.getFiles().clear();
      for (AlbumFile file : files) {
        // Any path ending in a ".gif" extension, in any letter case, is left out.
        if (!file.getPath().toLowerCase(Locale.ROOT).endsWith(".gif")) {
          folder.addFile(file);
        }
      }
    }
    super.onAlbumDataLoaded(data, defaultFiles);
  }

  @Override
  protected void initToolbar() {
    super.initToolbar();
    mToolbar.setSubtitle("");
  }

  @Override
  protected void initView() {
    super.initView();
    findViewById(R.id.album_sheet_bottom).setVisibility(View.GONE);
    fileAdapter.setMultiSelect(false);
    fileAdapter.setOnItemSelectedListener(new SingleAlbumPicker(this));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }
}
