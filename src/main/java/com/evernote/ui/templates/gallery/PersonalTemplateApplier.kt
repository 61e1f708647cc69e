package com.evernote.ui.templates.gallery

import android.content.Context
import app.template.TemplateUrlProvider
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.AbstractAccount
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Applies one of the user's own templates (a note of [account]) through the template service, to
 * the note of the gallery's [NoteData] or a new note in its notebook.
 */
class PersonalTemplateApplier(private val account: AbstractAccount) {

    interface Callback {
        fun onApplied(noteGuid: String?, isSuperNote: Boolean)
        fun onFailed(error: Throwable)
    }

    private class ApplyResponse(
            val noteGuid: String? = null,
            val superNote: Boolean = false
    )

    fun apply(event: ApplyPersonalTemplateEvent, noteData: NoteData, context: Context?, callback: Callback) {
        val body = JsonObject().apply {
            addProperty("templateNoteGuid", event.noteGuid)
            addProperty("noteGuid", noteData.guid)
            addProperty("notebookGuid", noteData.notebookGuid)
        }
        // Same service and path scheme as TemplateApplier, the endpoint named after the call.
        val url = "${TemplateUrlProvider(account).getTemplateBaseUrl()}/v1/template/apply-personal"
        Single.fromCallable {
            TemplateApplier.post(account, url, body, ApplyResponse::class.java)?.takeIf { it.noteGuid != null }
                    ?: throw IllegalStateException("Template apply returned no note")
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onApplied(it.noteGuid, it.superNote) }, { callback.onFailed(it) })
    }
}
