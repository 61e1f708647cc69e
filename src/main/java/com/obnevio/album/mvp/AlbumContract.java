package com.obnevio.album.mvp;

import com.obnevio.album.bean.AlbumFile;

import java.util.List;

/**
 * Contract between the album picker screens and their presenter.
 */
public interface AlbumContract {

  /**
   * Presenter for the album picker; the view hands it the files the user has checked.
   */
  interface Presenter extends AlbumBasePresenter {
    void detach();

    void handleSelectedFiles(List<AlbumFile> checkedFiles);
  }
}
