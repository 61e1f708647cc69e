package com.evernote.util

import io.reactivex.functions.Function

/** Logs that no account holds the note and gives an empty label instead. */
internal class NoteLabelFallback(private val noteGuid: String) : Function<Throwable, String> {
    override fun apply(throwable: Throwable): String {
        NotificationUtil.LOG.errorWithThrowable("couldn't find account for guid $noteGuid", throwable)
        return ""
    }
}
