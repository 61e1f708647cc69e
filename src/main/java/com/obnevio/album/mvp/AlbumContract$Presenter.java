package com.obnevio.album.mvp;

import com.obnevio.album.bean.AlbumFile;

import java.util.List;

/**
 * Presenter for the album picker; the view hands it the files the user has checked.
 */
public interface AlbumContract$Presenter extends AlbumBasePresenter {
  void detach();

  void handleSelectedFiles(List<AlbumFile> checkedFiles);
}
