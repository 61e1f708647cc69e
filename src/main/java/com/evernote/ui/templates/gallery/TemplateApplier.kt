package com.evernote.ui.templates.gallery

import android.content.Context
import app.template.TemplateUrlProvider
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.AbstractAccount
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Applies a gallery template for [account] through the template service: to the note of the
 * gallery's [NoteData] (or a new note in its notebook), or as a new space for space templates.
 */
class TemplateApplier(
        private val account: AbstractAccount,
        private val templateUrlProvider: TemplateUrlProvider
) {

    /** How applying went: a note, a space, or a failure with the service's error. */
    interface Callback {
        fun onNoteApplied(result: TemplateNoteApplyResult)
        fun onSpaceApplied(result: TemplateSpaceApplyResult)
        fun onFailed(errorCode: Int?, errorMessage: String?)
    }

    /** What the service answers: the note or the space made, or an error. */
    private class ApplyResponse(
            val noteGuid: String? = null,
            val newNote: Boolean = false,
            val superNote: Boolean = false,
            val spaceGuid: String? = null,
            val spaceName: String? = null,
            val errorCode: Int? = null,
            val errorMsg: String? = null
    )

    fun apply(templateId: String, noteData: NoteData, context: Context?, callback: Callback) {
        val body = JsonObject().apply {
            addProperty("templateId", templateId)
            addProperty("noteGuid", noteData.guid)
            addProperty("notebookGuid", noteData.notebookGuid)
        }
        // The service endpoint is named after the call, under the account's template base URL.
        Single.fromCallable {
            post(account, "${templateUrlProvider.getTemplateBaseUrl()}/v1/template/apply", body, ApplyResponse::class.java)
                    ?: ApplyResponse()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    when {
                        response.spaceGuid != null ->
                            callback.onSpaceApplied(TemplateSpaceApplyResult(response.spaceGuid, response.spaceName))
                        response.noteGuid != null ->
                            callback.onNoteApplied(TemplateNoteApplyResult(response.noteGuid, response.newNote, response.superNote))
                        else -> callback.onFailed(response.errorCode, response.errorMsg)
                    }
                }, { error -> callback.onFailed(null, error.message) })
    }

    companion object {
        private val client = OkHttpClient()

        /** POSTs [body] as JSON to the template service at [url] for [account]; the answer read as [type], if any. */
        internal fun <T> post(account: AbstractAccount, url: String, body: JsonObject, type: Class<T>): T? {
            val request = Request.Builder()
                    .url(url)
                    .header("auth", account.authToken.orEmpty())
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                    .build()
            client.newCall(request).execute().use { response ->
                return Gson().fromJson(response.body()?.string(), type)
            }
        }
    }
}
