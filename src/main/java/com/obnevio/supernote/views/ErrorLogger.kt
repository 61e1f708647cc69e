package com.obnevio.supernote.views

import logging.Logger2

// Logs failures while loading the cloud font list.
internal object ErrorLogger : io.reactivex.functions.Consumer<Throwable>, Function1<Throwable, Unit> {
  override fun accept(t: Throwable) {
    // Writes one fixed message, and only when the logger has that level enabled.
    if (Logger2.isLoggable(6, null)) {
      Logger2.log(6, null, null, "FontStyleViewfont style view load cloud fonts error!")
    }
  }

    /** Logs the given throwable at error priority. */
    override fun invoke(throwable: Throwable) {
        // Priority 6 is error level, as in android.util.Log. Only the throwable is passed, with no
        // tag or message.
        Logger2.log(6, null, throwable, null)
    }
}
