/*
 * Checks only, under fragment.lock, that the fragment has not exited, then posts
 * ViewOptionsUiRunnable; nothing is built off the UI thread.
 */
package com.evernote.ui

class ViewOptionsRunnable(val handler: MessageHandler): Runnable {
    override fun run() {
        synchronized (handler.fragment.lock) {
            if (handler.fragment.exited) {
                return
            }
            handler.fragment.uiHandler.post(ViewOptionsUiRunnable(this))
        }
    }
}
