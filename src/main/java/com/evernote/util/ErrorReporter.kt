package com.evernote.util

/**
 * Reports a should-not-happen state: dev builds throw it, other builds send it as a non-fatal error.
 */
object ErrorReporter {

    @JvmStatic
    fun report(e: RuntimeException?) = AppConfig.reportRuntimeException(e)
}
