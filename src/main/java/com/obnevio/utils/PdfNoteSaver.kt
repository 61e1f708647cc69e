package com.obnevio.utils

import callback.SaveCallback
import scanpen.SaveNoteCallback
import java.io.File

/** Saves a PDF file as a new note with the file attached; the note making is [PdfNoteCreator]'s. */
class PdfNoteSaver {
    @Throws(Exception::class)
    fun save(title: String, subject: String?, notebookGuid: String, file: File, callback: SaveCallback) {
        PdfNoteCreator().createNote(title, subject, notebookGuid, file, object : SaveNoteCallback {
            override fun onSuccess(noteGuid: String?) = callback.onSaved(noteGuid)

            override fun onFailure(errorMessage: String) = callback.onError(errorMessage)
        })
    }
}
