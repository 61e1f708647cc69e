/*
 * Runs on the UI thread and moves one selection entry from oldPosition to the index that
 * CursorItemThread resolved. It reads the guid back from the adapter at that index.
 */
package com.evernote.ui

class CursorItemUiRunnable(private val thread: CursorItemThread, private val index: Int): Runnable {
    override fun run() {
        with(thread) {
            when {
                // Multi-selected notes take priority. adapter must be non-null in this branch and
                // the next, or the !! throws.
                isNoteGuidSelection -> {
                    fragment.selectedNoteGuids.remove(oldPosition)
                    fragment.selectedNoteGuids.put(index, adapter!!.getGuid(index))
                    fragment.updateActionModeTitle()
                }
                // Linked notes are rekeyed only when some are already selected.
                fragment.selectedLinkedNotes.size > 0 -> {
                    fragment.selectedLinkedNotes.remove(oldPosition)
                    fragment.selectedLinkedNotes.put(index, adapter!!.getGuid(index))
                }
                else -> {
                    // With no multi-selection, the single note filter moves to the new index.
                    fragment.setNoteFilter(index, fragment.selectedGuid)
                }
            }
        }
    }
}
