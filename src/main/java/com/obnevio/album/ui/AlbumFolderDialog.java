/*
 * Shows album folders as a bottom-sheet list and reports which folder was chosen. The constructor
 * copies the given folders into its own list, then builds the RecyclerView and the adapter. It
 * wraps the caller's listener: a tap on a different row gives the selected flag to that row alone,
 * records its index, refreshes the adapter and then notifies the caller.
 */
package com.obnevio.album.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obnevio.album.adapter.AlbumFolderAdapter;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

import listener.AlbumItemClickListener;

public class AlbumFolderDialog extends BottomSheetDialog {
  private AlbumFolderAdapter adapter;
  private List<AlbumFolder> folders;
  /**
   * Starts at 0, so tapping the first row before any other row counts as no change; the dialog
   * only closes and the caller is not told.
   */
  private int selectedIndex = 0;
  private AlbumItemClickListener listener;

  public AlbumFolderDialog(Activity activity,
                           List<AlbumFolder> albumFolders,
                           AlbumItemClickListener listener) {
    super(activity, R.style.SuperNoteFontStyleBottomDialog);
    setContentView(R.layout.album_dialog_folder);
    setCanceledOnTouchOutside(true);

    folders = new ArrayList<>();
    // A null folder list gives an empty dialog instead of failing.
    if (albumFolders != null) {
      folders.addAll(albumFolders);
    }
    if (folders.size() > 0) {
      AlbumFolder albumFolder = folders.get(selectedIndex);
    }
    this.listener = listener;

    RecyclerView folderList = getDelegate().findViewById(R.id.album_folder_list);
    folderList.setLayoutManager(new LinearLayoutManager(getContext()));
    adapter = new AlbumFolderAdapter(activity, folders);
    adapter.setOnItemClickListener(new AlbumItemClickListener() {
      @Override
      public void onItemClick(View v, int position) {
        if (selectedIndex != position) {
          for (int i = 0; i < folders.size(); i++) {
            folders.get(i).setSelected(i == position);
          }
          selectedIndex = position;
          adapter.notifyDataSetChanged();

          if (AlbumFolderDialog.this.listener != null) {
            AlbumFolderDialog.this.listener.onItemClick(v, position);
          }
        }
        // Every tap closes the dialog, including a tap on the row that is already selected.
        dismiss();
      }
    });
    folderList.setAdapter(adapter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
