package com.evernote.util

import java.util.concurrent.atomic.AtomicInteger
import logging.TaggedLogger

/**
 * Hands out fresh PendingIntent request codes, one per call. The count starts from the clock so
 * codes handed out before a restart are not handed out again soon after it.
 */
object ReminderRequestCodes {
    private val lastCode = AtomicInteger((System.currentTimeMillis() / 1000).toInt())

    @JvmStatic
    fun nextRequestCode(): Int = lastCode.incrementAndGet()

    @JvmField
    val logger: TaggedLogger = TaggedLogger.forClass(ReminderRequestCodes::class.java)

    /** A due reminder of a note (of a linked notebook when [linkedGuid] is set) or of a task. */
    class ReminderInfo {
        @JvmField var userId = 0
        @JvmField var guid: String? = null
        @JvmField var dueDate = 0L
        @JvmField var linkedGuid: String? = null
        @JvmField var task = false
    }
}
