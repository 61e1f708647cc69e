/*
 * After the delay, shows the dialog only if the fragment has not exited and skittles exists,
 * hiding skittles first.
 */
package com.evernote.ui

class DelayedDialogRunnable(private val callback: DelayedDialogCallback): Runnable {
    override fun run() {
        if (callback.fragment.mbIsExited) return
        callback.fragment.skittles?.let {
            it.hide(true)
            callback.fragment.betterShowDialog(callback.dialogId)
        }
    }
}
