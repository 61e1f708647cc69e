/*
 * Logs each delivered Throwable, prefixed by the fragment's string form, when Logger2 allows level
 * 4.
 */
package com.obnevio.library

import androidx.lifecycle.Observer
import logging.Logger2

internal class SuggestErrorObserver(
  private val fragment: SuggestLibraryFragment
) : Observer<Throwable> {

  override fun onChanged(t: Throwable) {
    if (Logger2.isLoggable(4, null)) {
      Logger2.log(4, null, null, "$fragment $t")
    }
  }
}
