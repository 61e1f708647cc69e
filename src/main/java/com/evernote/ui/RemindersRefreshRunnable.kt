/*
 * Background half of the reminders refresh. It builds a helper with createEntityHelper(false,
 * true) and posts it to ReminderUiRunnable, skipping both when the fragment exited or has no
 * adapter yet.
 */
package com.evernote.ui

class RemindersRefreshRunnable(val handler: MessageHandler, val accountChanged: Boolean): Runnable {
    override fun run() {
        if (handler.fragment.exited || handler.fragment.noteListAdapter == null) {
            return
        }
        val itemsEntityHelper = with(handler.fragment) { createEntityHelper(false, true) }
        handler.fragment.uiHandler.post(ReminderUiRunnable(this, itemsEntityHelper))
    }
}
