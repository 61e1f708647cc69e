/*
 * Prepares an existing note for editing. doInBackground takes the draft lock, builds either a
 * draft or a plain note object, and checks the notebook. onReady then either marks the note loaded
 * for web-view editing or, for SRT content, switches the rich-text composer, whose callback fills
 * in the content.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposerCe

internal class ExistingNoteTask(val fragment: NewNoteFragment<*>) : NewNoteFragment.NoteInitTask() {
    
    @Throws(Exception::class)
    override fun doInBackground(): Boolean {
        // A forced new note resets the lock count to zero before the lock is taken.
        if (fragment.loadOptions.isForceNew) fragment.lockAcquireCount = 0
        // If the lock can't be taken, this throws, with the note title in the message.
        if(!fragment.runExclusive()){
            throw Exception("Failed to acquire draft lock on guid:${fragment.getTitle()}")
        }
        // If a conflict dialog is shown, the task stops here and returns false.
        if(fragment.showConflictDialog()) return false
        var ret = false
        val createDraft = fragment.shouldCreateDraftNow()
        NewNoteFragment.LOG.debugWithThrowable("****** initExistingNoteFromSavedInstance()::doInBackground(): shouldCreateDraftNow()$createDraft loaded:${fragment.noteLoaded}", null)

        if(createDraft){
            fragment.createDraft(false)
        }else{
            fragment.createNoteObject()
        }
        // The result is true only when an attachment manager exists, the draft is ready and
        // ensureNotebookSelected returns true.
        if(fragment.attachmentManager!==null&&fragment.checkDraftReady(true)){
            ret = fragment.ensureNotebookSelected()
        }
        return ret
    }

    override fun onReady() {
        NewNoteFragment.LOG.debugWithThrowable("****** Note object for editing created::SRT=" + fragment.attachmentManager.isSrt, null)
        if(!fragment.attachmentManager.isSrt){
            fragment.setNoteIsLoaded()
            fragment.startWebViewStyleEditing(true)
        }else {
            fragment.initNoteHeaderView()
            fragment.flushPendingSave()
            val composer = fragment.mEditTextContent
            if (composer is RichTextComposerCe) {
                val noteType = fragment.attachmentManager.noteType()
                // RichTextLoadCallback sets the rich text once the chosen editor reports that its
                // content is ready.
                composer.switchEditor(noteType.editorType(), RichTextLoadCallback(this))
            }
        }
    }
}
