/*
 * A single shared observer that logs a failure message at level 6 only when the observed value is
 * false; true is ignored.
 */
package com.obnevio.jalnolix.ui

import androidx.lifecycle.Observer
import logging.Logger2

internal object GraphInitFailObserver : Observer<Any> {
    override fun onChanged(t: Any) {
        if (!(t as Boolean)) {
            if (Logger2.INSTANCE.isLoggable(6, null)) {
                Logger2.INSTANCE.log(6, null, null, "GraphProcessingFragment_init graph fail!")
            }
        }
    }
}
