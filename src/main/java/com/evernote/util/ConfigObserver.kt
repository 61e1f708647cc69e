package com.evernote.util

import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands out fresh PendingIntent request codes, one per call. The count starts from the clock so
 * codes handed out before a restart are not handed out again soon after it.
 */
object ConfigObserver {
    private val lastCode = AtomicInteger((System.currentTimeMillis() / 1000).toInt())

    @JvmStatic
    fun nextRequestCode(): Int = lastCode.incrementAndGet()
}
