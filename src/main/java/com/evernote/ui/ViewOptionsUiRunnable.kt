/*
 * Applies new view options on the UI thread. It points the list adapter at the current
 * noteListAdapter and recounts the items. An exited or detached fragment, or a null list adapter,
 * makes it do nothing.
 */
package com.evernote.ui

class ViewOptionsUiRunnable(private val runnable: ViewOptionsRunnable): Runnable {
    override fun run() {
        with(runnable.handler.fragment) {
            if (exited || !isAttachedToActivity) {
                return
            }
            mActivity.closeContextMenu()

            val listAdapter = listAdapter
            if (listAdapter != null) {
                listAdapter.setData(noteListAdapter)
                getAdapterCount()
            }
        }
    }
}
