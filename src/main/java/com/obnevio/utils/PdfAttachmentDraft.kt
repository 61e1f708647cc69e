/*
 * Supplies the content of a new note that holds one PDF file: an empty en-note body, the file as
 * its only attachment, and the given title. A saver reads these through the ContentSupplier
 * overrides, then calls onSaveFinish, which passes the outcome on to the SaveNoteCallback.
 */
package com.obnevio.utils

import android.net.Uri
import com.evernote.Evernote
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.NoteMetaInfo
import content.ContentSupplier
import logging.Logger2 as Logger
import scanpen.SaveNoteCallback
import tiers.ConflictInfo
import java.io.File
import java.io.IOException

class PdfAttachmentDraft internal constructor(private val creator: PdfNoteCreator, private val title: String, private val callback: SaveNoteCallback, private val file: File) : ContentSupplier() {
    override fun getAttachments(): MutableList<DraftResource> {
        return mutableListOf<DraftResource>().apply {
            // The file goes in as a file Uri with a fixed PDF MIME type, and its contents are not
            // checked here.
            add(Attachment(Evernote.getEvernoteApplicationContext(), Uri.fromFile(file), "application/pdf"))
        }
    }

    override fun onSaveFinish(errorMessage: String?, noteGuid: String?, syncNow: Boolean) {
        val logger = Logger.DEFAULT
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "[SCAN_PEN] - onSaveFinish error = $errorMessage, noteGuid = $noteGuid, done = $syncNow")
        }
        // A non-null errorMessage always means failure. Otherwise noteGuid is passed to onSuccess
        // as it is, even when it is null, and syncNow is only logged.
        if (errorMessage != null) {
            callback.onFailure(errorMessage)
        } else {
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "[SCAN_PEN] - " + "saveToNote().onSaveFinish() noteGuid=$noteGuid}")
            }
            callback.onSuccess(noteGuid)
        }
    }

    @Throws(IOException::class)
    override fun getEnml(): String {
        // The body is an empty div, so the note's visible content is only the attachment. The
        // debug log repeats the exact document that is returned.
        val content = "<div>" + "</div>"
        val logger = Logger.DEFAULT
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "[SCAN_PEN] - " + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" + "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">"
                    + content + "</en-note>")
        }

        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
                + "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">"
                + content
                + "</en-note>")
    }

    override fun updateMetaInfo(noteMetaInfo: NoteMetaInfo?) {
        if (noteMetaInfo == null) return
        noteMetaInfo.setTitle2(title)
    }

    override fun getConflictResolution(conflictInfo: ConflictInfo?): Int {
        // Returns 1 for every conflict and never reads conflictInfo.
        return 1
    }
}
