package com.evernote.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private class SoftKeyboardStateResumer(private val continuation: Continuation<Boolean>) :
    RootLayoutHelper.SoftKeyboardListener {
    /**
     * A continuation can resume only once, so a second state change reaching this listener would
     * throw IllegalStateException.
     */
    override fun onSoftKeyboardStateChanged(visible: Boolean): Boolean {
        // resumes the waiting coroutine with the current state
        continuation.resume(visible)
        return true
    }
}
