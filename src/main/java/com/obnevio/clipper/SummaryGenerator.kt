package com.obnevio.clipper

import org.jetbrains.anko.AnkoLogger

/**
 * Summary (abstract) generation of clipped notes: logs under its own tag, and tells a [Callback]
 * how the request for one note ended.
 */
object SummaryGenerator : AnkoLogger {

    interface Callback {
        fun onSuccess()

        fun onFailure(reason: String?)
    }
}
