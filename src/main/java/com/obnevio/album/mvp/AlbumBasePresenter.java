package com.obnevio.album.mvp;

import androidx.lifecycle.Lifecycle;

/**
 * Base of the album presenters: like a LifecycleOwner, each answers getLifecycle.
 */
public interface AlbumBasePresenter {
  Lifecycle getLifecycle();
}
