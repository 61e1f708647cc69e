/*
 * Posted after a failed smart update; it reloads the fragment's note.
 */
package com.evernote.ui.note

class SmartNoteUpdateFailureRunnable(private val update:SmartNoteUpdateRunnable):Runnable{
    override fun run() {
        update.fragment.reloadNote()
    }
}
