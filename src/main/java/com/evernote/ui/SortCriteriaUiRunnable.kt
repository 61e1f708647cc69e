/*
 * Installs the re-sorted adapter on the UI thread. It ends the progress started by MessageHandler,
 * closes and replaces the old adapter, and marks both list and selection positions -1. It then
 * rebinds the list and scrolls to the top.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListAdapter

class SortCriteriaUiRunnable(private val runnable: SortCriteriaRunnable, private val adapter: NoteListAdapter?): Runnable {
    override fun run() {
        with(runnable.handler.fragment) {
            // A null adapter or a gone fragment leaves the current list untouched; any new adapter
            // is closed.
            if (exited || !isAttachedToActivity || adapter == null) {
                adapter?.close()
                return
            }
            setWindowFocusProgress(false)
            mActivity.closeContextMenu()
            noteListAdapter?.close()
            noteListAdapter = adapter
            listPosition = -1
            selectedPosition = -1
            createAdapter2(adapter, false)
            listView?.setSelection(0)
        }
    }
}
