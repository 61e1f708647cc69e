/*
 * Connects an album view to an AlbumWorker. The loaded folders and files passed to showAlbums go
 * unchanged to the view's onAlbumDataLoaded. Checked files are handed to the worker together with
 * the stored context and maxCount.
 */
package com.obnevio.album.mvp;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;

import java.util.ArrayList;
import java.util.List;

import album.AlbumView;
import album.AlbumWorker;

public class AlbumPresenter implements AlbumContract.Presenter {
  private Context context;
  private AlbumView view;
  private int maxCount;
  private AlbumWorker worker;

  public AlbumPresenter(Context context, AlbumView view, int maxCount) {
    this.context = context;
    this.view = view;
    this.maxCount = maxCount;
    // The worker is built with this presenter, so it holds a reference back to it; detach drops
    // the presenter's reference to the worker.
    this.worker = new AlbumWorker(this);
  }

  public void showAlbums(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> albumFiles) {
    view.onAlbumDataLoaded(albumFolders, albumFiles);
  }

  @Override
  public void detach() {
    this.worker = null;
  }

  @Override
  public void handleSelectedFiles(List<AlbumFile> checkedFiles) {
    worker.handleFiles(context, maxCount, checkedFiles);
  }

  @NonNull
  @Override
  public Lifecycle getLifecycle() {
    return null;
  }
}
