package com.obnevio.supernote.views

import dw.Logger2

/** Logs the given throwable at error priority. */
internal object ErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        // Priority 6 is error level, as in android.util.Log. Only the throwable is passed, with no
        // tag or message.
        Logger2.write(6, null, p1, null)
    }
}
