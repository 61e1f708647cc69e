package com.evernote.util.crash

import com.evernote.Evernote
import com.evernote.EvernoteComponent
import component.ComponentRegistry
import java.util.concurrent.TimeUnit

/**
 * Outermost uncaught exception handler: writes the pending log lines to the log file (waiting at
 * most five seconds), so the crash is kept on disk, then hands the crash to the handler it wraps.
 */
class CrashCleanupHandler(private val delegate: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            ComponentRegistry.get(Evernote.getEvernoteApplicationContext(), EvernoteComponent::class.java)
                .getLogManager().flushAndGetFiles().ignoreElement().blockingAwait(5L, TimeUnit.SECONDS)
        } finally {
            delegate?.uncaughtException(thread, throwable)
        }
    }
}
