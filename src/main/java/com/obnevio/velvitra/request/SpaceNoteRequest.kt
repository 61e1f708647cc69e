/*
 * Sends space-related note and notebook operations to the server and reports each outcome through
 * a RequestCallback. Most public methods take the same path: they check network reachability and
 * report code 1002 at once if it fails, make sure the shared VelviTraRequest.instance exists, and
 * flatMap that instance's sessionObservable into one ApiClient call per emitted session, each with
 * a freshly built JSON body. Results are observed on the Android main thread, where onSuccess
 * fires on completion if at least one response arrived (or once per item for archive and restore)
 * and errors go to ErrorReporter.handleError. deleteNotes chains deleteNote calls one after
 * another, and a companion holder keeps an optional shared SpaceNoteRequest.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.error.RequestError
import android.text.TextUtils
import network.RequestCallback
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.retrofit.error.ErrorHandler
import errors.ErrorReporter
import io.reactivex.internal.functions.Functions
import text2.AppUtils as RequestHelper
import app.network.ApiClient
import velvitra.VelviTraManager
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Holds no state of its own besides the companion holder; getUsn and build are called on this
 * instance but not defined here, and each call builds its own local response flag and stream.
 */
class SpaceNoteRequest : BaseVelviTraRequest() {

    /**
     * Requests one note of a space. A null or empty notebookGuid leaves the notebookGuid key out
     * of the body, so only a non-empty value is sent.
     */
    fun getNote(spaceId: String, noteId: String, notebookGuid: String?, callback: RequestCallback?) {
        // Fails before any session is requested. Here reportError is reached only with a non-null
        // callback, so a null callback makes the method return with no report at all.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.let {
                ErrorReporter.reportError("", 1002, callback)
            }
            return
        }
        var guid = ""
        // Set by doOnNext to the latest server response; doOnComplete reads it to tell a call that
        // produced a response from a session stream that ended without emitting.
        var response: Any? = null
        if (notebookGuid != null) {
            guid = notebookGuid
        }
        // Lazily creates the shared sync manager
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        // flatMap with delayErrors false and maxConcurrency Int.MAX_VALUE gives every session the
        // observable emits its own getNote call, all running at once, and the first error from any
        // of them ends the stream.
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("noteGuid", noteId)
                    // A null notebookGuid left guid as the initial value, and TextUtils.isEmpty
                    // treats that the same as an empty argument, so both cases skip this key.
                    if (!TextUtils.isEmpty(guid)) {
                        addProperty("notebookGuid", guid)
                    }
                    // getUsn is read when the body is built, which happens once per emitted
                    // session, not when getNote is called.
                    addProperty("updateCount", getUsn(spaceId))
                }.let { body ->
                    ApiClient.getInstance().createApiService().getNote(session, body)
                }
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Success needs both completion and a stored response: if sessionObservable
                // completes without emitting, neither onSuccess nor handleError runs. The empty
                // onError passed to subscribe below keeps an error, already handled in doOnError,
                // from going to RxJava's global error handler.
                if (response != null) {
                    callback?.onSuccess()
                }
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Creates a space notebook and sends legacyNotebookGuid under the key guid together with the
     * new name. Unlike getNote, the network check calls reportError even when callback is null.
     */
    fun createNotebook(
        spaceId: String,
        notebookName: String,
        legacyNotebookGuid: String,
        callback: RequestCallback?
    ) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        var response: Any? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        // subscribeOn and observeOn both use the main thread, so doOnComplete and doOnError below
        // run there, while the doOnNext that stores response sits before observeOn and runs on
        // whatever thread the API call emits on.
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("guid", legacyNotebookGuid)
                    addProperty("name", notebookName)
                }.let { body ->
                    ApiClient.getInstance().createApiService().createNotebook(session, body)
                }
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response != null) {
                    callback?.onSuccess()
                }
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Sends all note ids in one request as a JSON array under noteId, so ids a and b become
     * "noteId":["a","b"] and an empty array is sent as [].
     */
    fun addNotesToNotebook(
        spaceId: String,
        noteIds: Array<String>,
        notebookId: String,
        callback: RequestCallback?
    ) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.let {
                ErrorReporter.reportError("", 1002, callback)
            }
            return
        }
        var response: Any? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    val noteIdArray = JsonArray()
                    for (id in noteIds) {
                        noteIdArray.add(id)
                    }
                    addProperty("spaceId", spaceId)
                    add("noteId", noteIdArray)
                    addProperty("notebookId", notebookId)
                    // Repeats the lazy creation inside the body builder so the !! on the next line
                    // has an instance even if VelviTraRequest.instance was cleared after the chain
                    // was set up.
                    if (VelviTraRequest.instance == null) {
                        synchronized(VelviTraRequest::class.java) {
                            VelviTraRequest.instance = VelviTraRequest()
                        }
                    }
                    // Hands the shared instance, the space id, the body being built and the key
                    // updateCount to RequestHelper.putLookupValue, where getNote and copyNote call
                    // getUsn directly instead.
                    RequestHelper.putLookupValue(VelviTraRequest.instance!!, spaceId, this, "updateCount")
                }.let { body ->
                    ApiClient.getInstance().createApiService().addNotesToNotebook(session, body)
                }
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response != null) {
                    callback?.onSuccess()
                }
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Builds the body with build from four key-value pairs rather than a JsonObject made here;
     * updateCount is read from getUsn when each session arrives.
     */
    fun copyNote(spaceId: String, notebookId: String, noteId: String, callback: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        var response: Any? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                ApiClient.getInstance().createApiService()
                    .copyNote(session, this.build(
                        Pair("spaceId", spaceId),
                        Pair("targetNotebookGuid", notebookId),
                        Pair("noteGuid", noteId),
                        Pair("updateCount", this.getUsn(spaceId))
                    ))
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response != null) {
                    callback?.onSuccess()
                }
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Sends only the space id and spaceNotebookGuid, with no updateCount, and changes no local
     * state on success.
     */
    fun deleteNotebook(spaceId: String, spaceNotebookGuid: String, callback: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        var response: Any? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("spaceNotebookGuid", spaceNotebookGuid)
                }.let { body ->
                    ApiClient.getInstance().createApiService().deleteNotebook(session, body)
                }
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response != null) {
                    callback?.onSuccess()
                }
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * deleteNotes calls this once per id and moves to the next id only through this method's
     * onSuccess, which fires after completion with a stored response.
     */
    fun deleteNote(spaceId: String, noteId: String, callback: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        var response: Any? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("noteId", noteId)
                    if (VelviTraRequest.instance == null) {
                        synchronized(VelviTraRequest::class.java) {
                            VelviTraRequest.instance = VelviTraRequest()
                        }
                    }
                    // Same lazy fallback and updateCount handling as in addNotesToNotebook.
                    RequestHelper.putLookupValue(VelviTraRequest.instance!!, spaceId, this, "updateCount")
                }.let { body ->
                    ApiClient.getInstance().createApiService().deleteNote(session, body)
                }
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response != null) {
                    callback?.onSuccess()
                }
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Starts the chain at index 0. An empty noteIds array calls onSuccess at once, with no request
     * and no network check.
     */
    fun deleteNotes(spaceId: String, noteIds: Array<String>, callback: RequestCallback?) {
        processNoteIdsFrom(spaceId, noteIds, 0, callback)
    }

    // Deletes the notes one after another and stops at the first failure
    private fun processNoteIdsFrom(spaceId: String, noteIds: Array<String>, startIndex: Int, callback: RequestCallback?) {
        // Reaching the end means every earlier deleteNote reported success: for ids a, b and c,
        // indexes 0, 1 and 2 each delete one note and index 3 ends here.
        if (startIndex >= noteIds.size) {
            callback?.onSuccess()
            return
        }
        // Each step passes a non-null wrapper, so a network failure inside deleteNote goes to
        // reportError even when the caller's callback is null. If a deletion completes without any
        // response, the wrapper hears nothing and the chain stops without calling the caller.
        deleteNote(spaceId, noteIds[startIndex], object : RequestCallback {
            override fun onSuccess() {
                processNoteIdsFrom(spaceId, noteIds, startIndex + 1, callback)
            }

            // Forwarded as is; later ids are not tried and nothing here undoes the deletions that
            // already succeeded.
            override fun onFailure(e: RequestError.ApiError) {
                callback?.onFailure(e)
            }

        })
    }

    /**
     * Creates a notebook in a space by name alone, with updateCount handled through putLookupValue
     * as in addNotesToNotebook.
     */
    fun createSpaceNotebook(
        spaceId: String,
        name: String,
        callback: RequestCallback?
    ) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        var response: Any? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("name", name)
                    if (VelviTraRequest.instance == null) {
                        synchronized(VelviTraRequest::class.java) {
                            VelviTraRequest.instance = VelviTraRequest()
                        }
                    }
                    RequestHelper.putLookupValue(VelviTraRequest.instance!!, spaceId, this, "updateCount")
                }.let { body ->
                    ApiClient.getInstance().createApiService().createSpaceNotebook(session, body)
                }
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response != null) {
                    callback?.onSuccess()
                }
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Archives several notes in one request, then passes the server result and the ids to
     * VelviTraManager.archiveNotes, whose emitted items replace the server result downstream. No
     * response flag is kept because success here follows items, not completion.
     */
    fun archiveNotes(
        spaceId: String,
        noteIds: Array<String>,
        callback: RequestCallback?
    ) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    val noteIdArray = JsonArray()
                    // forEach keeps array order, so the ids are sent in the order given.
                    noteIds.forEach { noteId -> noteIdArray.add(noteId) }
                    addProperty("spaceId", spaceId)
                    add("noteId", noteIdArray)
                    addProperty("updateCount", getUsn(spaceId))
                }.let { body ->
                    ApiClient.getInstance().createApiService().archiveNotes(session, body)
                }
            }, false, Int.MAX_VALUE)
            .flatMap({ result ->
                VelviTraManager.archiveNotes(result, noteIds)
            }, false, Int.MAX_VALUE)
            .doOnNext {
                // This runs once for each item from VelviTraManager.archiveNotes, and before that
                // item reaches the callback. A source that emits several times therefore refreshes
                // and calls onSuccess several times. One that emits nothing calls neither.
                VelviTraManager.refreshNotes(noteIds)
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Runs on the main thread after observeOn, while refreshNotes above runs on the
                // thread VelviTraManager.archiveNotes emits on; an error from either flatMap skips
                // both and goes to doOnError.
                callback?.onSuccess()
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Assigns a notebook to a space. Every response clears the notebook's local cache at once, and
     * only after completion are syncNoteFromRecord started and onSuccess called, so the sync
     * starts after the cache was cleared.
     */
    fun setNotebookSpace(spaceId: String, notebookId: String, callback: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        var response: Any? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("notebookId", notebookId)
                }.let { body ->
                    ApiClient.getInstance().createApiService().setNotebookSpace(session, body)
                }
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            // if there are cached notes in the old notebook then we should delete them
            .doOnNext {
                // Runs for every response and before observeOn, so the cache is already cleared
                // even if the stream later fails before completing.
                VelviTraManager.clearNotebookCache(notebookId)
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response != null) {
                    // The safe call skips the sync, but not onSuccess, if VelviTraRequest.instance
                    // is null at this point.
                    VelviTraRequest.instance?.syncNoteFromRecord(Evernote.getAppContext(), notebookId, spaceId)
                    callback?.onSuccess()
                }
            }.doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Follows archiveNotes without the refresh step: the server result and the ids go to
     * VelviTraManager.restoreNotes, and its items, not completion, drive the callback.
     */
    fun restoreNotes(
        spaceId: String,
        noteIds: Array<String>,
        callback: RequestCallback?
    ) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    val noteIdArray = JsonArray()
                    noteIds.forEach { noteId -> noteIdArray.add(noteId) }
                    addProperty("spaceId", spaceId)
                    add("noteId", noteIdArray)
                    // updateCount comes from getUsn here, as in archiveNotes, not from
                    // putLookupValue.
                    addProperty("updateCount", getUsn(spaceId))
                }.let { body ->
                    ApiClient.getInstance().createApiService().restoreNotes(session, body)
                }
            }, false, Int.MAX_VALUE)
            .flatMap({ result ->
                VelviTraManager.restoreNotes(result, noteIds)
            }, false, Int.MAX_VALUE)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // As in archiveNotes, onSuccess runs once per item from
                // VelviTraManager.restoreNotes: possibly several times, possibly never.
                callback?.onSuccess()
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Removes a notebook from a space. After completion with a response,
     * VelviTraManager.removeNotes is called for that space and notebook before onSuccess, and
     * neither runs if the stream ended without a response.
     */
    fun removeNotebook(spaceId: String, notebookId: String, callback: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        var response: Any? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("notebookId", notebookId)
                    if (VelviTraRequest.instance == null) {
                        synchronized(VelviTraRequest::class.java) {
                            VelviTraRequest.instance = VelviTraRequest()
                        }
                    }
                    // Same lazy fallback and updateCount handling as in addNotesToNotebook.
                    RequestHelper.putLookupValue(VelviTraRequest.instance!!, spaceId, this, "updateCount")
                }.let { body ->
                    ApiClient.getInstance().createApiService().removeNotebook(session, body)
                }
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response != null) {
                    VelviTraManager.removeNotes(spaceId, notebookId)
                    callback?.onSuccess()
                }
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * The fetched data is only checked for presence: onSuccess takes no value, so the caller
     * learns that the fetch succeeded but receives nothing from it here.
     */
    fun fetchSpace(spaceId: String, callback: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        var response: Any? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    addProperty("spaceId", spaceId)
                }.let { body ->
                    ApiClient.getInstance().createApiService().fetchSpace(session, body)
                }
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response != null) {
                    callback?.onSuccess()
                }
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Renames a notebook; the body carries no updateCount and nothing local changes on success.
     */
    fun renameNotebook(spaceId: String, notebookId: String, name: String, callback: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        var response: Any? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("notebookId", notebookId)
                    addProperty("name", name)
                }.let { body ->
                    ApiClient.getInstance().createApiService().renameNotebook(session, body)
                }
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response != null) {
                    callback?.onSuccess()
                }
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /** Empties the trash of space [spaceId] on the server (its deleted notebooks and notes go for good). */
    fun requestClearSpace(spaceId: String?, callback: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, callback)
            return
        }
        var response: Any? = null
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.sessionObservable
            .flatMap({ session ->
                JsonObject().apply {
                    // spaceId may be null; Gson's addProperty then stores JSON null, so the body
                    // becomes {"spaceId":null} rather than leaving the key out.
                    addProperty("spaceId", spaceId)
                }.let { body ->
                    ApiClient.getInstance().createApiService().clearSpace(session, body)
                }
            }, false, Int.MAX_VALUE)
            .doOnNext { response = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response != null) {
                    callback?.onSuccess()
                }
            }
            .doOnError { e ->
                ErrorReporter.handleError(e, callback)
            }
            .subscribe({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Keeps one optional shared SpaceNoteRequest that callers set and read; it is separate from
     * VelviTraRequest.instance, which the methods above create on demand.
     */
    companion object {
        /**
         * This holder is never filled lazily. It stays null until setInstance is called, unlike
         * VelviTraRequest.instance.
         */
        private var sInstance: SpaceNoteRequest? = null

        val instance: SpaceNoteRequest?
            get() = sInstance

        /**
         * Replaces whatever was stored before; passing null clears the holder, and the instance
         * getter then returns null.
         */
        fun setInstance(instance: SpaceNoteRequest?) {
            sInstance = instance
        }
    }
}
