/*
 * Rx error consumer that logs the throwable at error level, passing null for the other logger
 * arguments.
 */
package com.obnevio.library

import android.util.Log
import io.reactivex.functions.Consumer
import logging.Logger2

internal object ThrowableLogConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Logger2.instance.log(Log.ERROR, null, t, null)
    }

}
