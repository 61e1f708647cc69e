/*
 * Saves a PDF file as a new note in the given notebook by running a PdfAttachmentDraft through a
 * DraftSaver for the default account.
 */
package com.obnevio.utils

import com.evernote.Evernote
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.util.ServiceLocator
import scanpen.SaveNoteCallback
import java.io.File

class PdfNoteCreator {
    @Throws(Exception::class)
    fun createNote(title: String, subject: String?, noteBookGuid: String, file: File, callback: SaveNoteCallback): String {
        val appContext = Evernote.getEvernoteApplicationContext()
        val draft = PdfAttachmentDraft(this, title, callback, file)
        val account = ServiceLocator.defaultAccount()
        val draftHelper = DraftSaver(appContext, null, noteBookGuid, false, false, draft, account)
        draftHelper.save()
        // Returns the notebook guid it was given; the note's guid arrives only through callback.
        return noteBookGuid
    }

}
