/*
 * Opens a draft of an already clipped note, tags it with the abstract save source, and runs the
 * save job synchronously inside call(). Before building the job, it uses the account's note helper
 * to find whether the note is linked, its source notebook guid and its note type. The note guid
 * leaves the generator's pending list, under the generator's lock, either when the save finishes
 * or when any exception is thrown, so the note can be queued again later.
 */
package com.obnevio.clipper

import com.evernote.Evernote
import com.evernote.client.AbstractAccount as Account
import com.evernote.clipper.ClipRequest
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.NoteDraftJob
import composer.DraftSaveListener
import logutil.logError
import notestate.NoteState
import org.jetbrains.anko.info
import savesource.SaveSource
import java.util.concurrent.Callable

class AbstractGenerationTask(val generator: AbstractGenerator, val clipInfo: ClipRequest, val account: Account) :
    Callable<Any> {
    override fun call(): Any {
        return try {
            val noteGuid = clipInfo.noteGuid
            // The linked flag is looked up first because the source notebook lookup takes it as an
            // argument.
            val isLinked = account.noteHelper()
                .isLinkedNote(noteGuid)
            val notebookGuid: String = account.noteHelper()
                .getSourceGuid(noteGuid, isLinked)
            val noteType = account.noteHelper()
                .getNoteType(noteGuid)
            val job = NoteDraftJob(
                Evernote.getEvernoteApplicationContext(),
                noteGuid,
                notebookGuid,
                isLinked,
                object : DraftSaveListener {
                    override fun chooseAction(state: NoteState?): Int {
                        return 1
                    }

                    override fun onDraftPrepared(draft: Draft?) {
                        draft?.setSaveSource(SaveSource.ABSTRACT)
                    }

                    override fun onSaveFinished(
                        noteGuid: String?,
                        notebookGuid: String?,
                        linked: Boolean
                    ) {
                        // This locks the same object AbstractGenerator uses, because its loop and
                        // Rx handlers also read and change this list.
                        synchronized(generator.lock) {
                            generator.pendingNotes.remove(clipInfo.noteGuid)
                        }
                    }
                }, account, noteType
            )
            job.execute()
            generator.info { "finish generating abstract for note ${clipInfo.title}, ${clipInfo.noteGuid}" }
            Unit
        } catch (ex: Exception) {
            // Errors are logged, not rethrown. The try expression then yields the removal's result
            // instead of Unit, and finishAbstract's subscriber ignores either value.
            logError(generator, "postAbstractGeneration failed", ex)
            synchronized(generator.lock) {
                generator.pendingNotes.remove(clipInfo.noteGuid)
            }
        }
    }
}
