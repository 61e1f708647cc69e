/*
 * Background half of a sort change. Under fragment.lock it resets listPosition to 0, builds a
 * fresh helper, and posts it to SortCriteriaUiRunnable; an exited fragment gets nothing.
 */
package com.evernote.ui

class SortCriteriaRunnable(val handler: MessageHandler): Runnable {
    override fun run() {
        synchronized(handler.fragment.lock) {
            with(handler.fragment) {
                if (exited) {
                    return
                }
                listPosition = 0
                val itemsEntityHelper = buildEntityHelper(true)
                uiHandler.post(SortCriteriaUiRunnable(this@SortCriteriaRunnable, itemsEntityHelper))
            }
        }
    }
}
