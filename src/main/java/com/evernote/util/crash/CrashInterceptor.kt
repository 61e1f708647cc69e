package com.evernote.util.crash

import logging.TaggedLogger

/** Logs each uncaught exception, then hands it on to the handler it wraps. */
class CrashInterceptor(private val delegate: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        LOG.errorWithThrowable("uncaught exception on thread " + thread.name, throwable)
        delegate?.uncaughtException(thread, throwable)
    }

    companion object {
        private val LOG = TaggedLogger.forClass(CrashInterceptor::class.java)
    }
}
