/*
 * Runs on the fragment's handler after the server USN changed. Equal content only refreshes note
 * info, adding onNoteUpToDate when showOnFailure is false, and different content reloads the note.
 */
package com.evernote.ui.note

class SmartNoteUpdateSameContentRunnable(private val update:SmartNoteUpdateRunnable,private val sameContent:Boolean):Runnable{
    override fun run() {
        if (sameContent){
            update.fragment.refreshNoteInfo()
            if (!update.showOnFailure){
                update.fragment.onNoteUpToDate()
            }
        }else{
            update.fragment.reloadNote()
        }
    }
}
