package com.obnevio.supernote.views

import logging.Logger2

// Logs failures while loading the cloud font list.
internal object ErrorLogger : zo.f_2<Throwable> {
  override fun accept(t: Throwable) {
    // Writes one fixed message, and only when the logger has that level enabled.
    if (Logger2.isLoggable(6, null)) {
      Logger2.log(6, null, null, "FontStyleViewfont style view load cloud fonts error!")
    }
  }
}
