package com.evernote.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Resumes [continuation] with true once the soft keyboard has hidden. */
class HideKeyboardCallback(private val continuation: Continuation<Boolean>) : Runnable {
    override fun run() = continuation.resume(true)
}
