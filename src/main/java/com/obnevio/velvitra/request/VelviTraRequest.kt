/*
 * Wraps the shared-space server API. Most public calls first check connectivity, turn the current
 * account's auth token into a session string, and post a JSON body through ApiClient's service.
 * They then answer a callback on the main thread from the response's commonResponse status, where
 * 0 counts as success. Update bundles from the server go through saveUpdateData, which writes the
 * space, notebooks, notes and members locally and only then removes tombstoned records one by one
 * in deleteTombstones. The private fetch methods compare a server update count with a locally
 * stored one, skip the request when nothing is newer, page by calling themselves again with the
 * server's offset, and store the new count once the last page is saved.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.error.RequestError
import callback.CoSpaceCallback
import network.RequestCallback
import com.evernote.Evernote
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.velvitra.dbhelperwrapper.SpaceDbHelperWrapper
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.TombstoneProto
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiError
import com.obnevio.retrofit.error.VelviTraError
import com.obnevio.utils.PreferenceUtils
import velvitra.PayWallManager
import velvitra.ProgressDialogHelper
import velvitra.VelviTraMemberStore as MemberHelper
import velvitra.VelviTraNotebookHelper as NotebookHelper
import velvitra.VelviTraHelper as SpaceHelper
import space.SpaceNoteHelper
import entity.VelviTraNotebook as NotebookRecord
import entity.SpaceMember
import model.CoSpaceNote as SpaceRecord
import entity.VelviTra as TombstoneRecord
import errors.ErrorReporter
import bus.RxBus as EventDispatcher
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.network.ApiClient
import org.jetbrains.anko.info
import text2.AppUtils

/**
 * Holds no state of its own besides the companion instance. Work is shared through the stored
 * per-space update counts, the cached space list kept as a preference string, and the local
 * database helpers, which are created fresh on every call.
 */
class VelviTraRequest : BaseVelviTraRequest() {

    /**
     * Asks the server for a space's tombstones starting at position and reports only the outcome
     * to tbCallback. Status 0 calls onSuccess, any other status calls onFailure with the server's
     * msg and status, and a transport error calls onFailure with REQUEST_FAILED. The response's
     * records are not stored, and no count is updated here.
     */
    private fun fetchTombstoneList(
        spaceId: String?,
        updateCount: Int,
        position: Int?,
        tbCallback: RequestCallback?
    ) {
        // Nothing is newer on the server. With updateCount 7 and a stored tombstone count of 7 or
        // more, success is reported at once and no request is sent.
        if (updateCount <= getTombstoneUpdateCount(spaceId)) {
            tbCallback?.onSuccess()
            return
        }
        info("调用 --- getTombstoneListRequest")
        // Keeps the last emitted response so doOnComplete can read it; the !! reads there need the
        // request to have emitted one.
        var data: CommonResponseBean? = null
        getSessionObservable2()
            .flatMap({
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("offset", position)
                // The body carries the stored count, read again at request time, rather than the
                // updateCount argument, which only drives the early return above.
                body.addProperty("updateCount", getTombstoneUpdateCount(spaceId))
                ApiClient.getInstance().createApiService()
                    .queryTombstone(
                        it,
                        body
                    )
            }, false, Int.MAX_VALUE)
            .doOnNext { data = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { tbCallback?.onFailure(VelviTraError.RequestException(it.message, ApiError.REQUEST_FAILED)) }
            .doOnComplete {
                // Only the status is read. A non-zero status is passed to tbCallback together with
                // the server's message.
                if (data!!.commonResponse.status == 0) {
                    tbCallback?.onSuccess()
                } else {
                    tbCallback?.onFailure(
                        VelviTraError.RequestException(
                            data!!.commonResponse.msg,
                            data!!.commonResponse.status
                        )
                    )
                }
            }
            .subscribe({}, {})
    }

    /**
     * Deletes the local records named by tombstones, starting at index. Once the last one is done,
     * it dismisses the progress dialog and calls tbCallback.onSuccess.
     */
    fun deleteTombstones(
        tombstones: ArrayList<TombstoneProto>?,
        tbCallback: RequestCallback?,
        index: Int? = 0
    ) {
        // This is also the exit taken by saveUpdateData when an update bundle carries no
        // tombstones, so a null or empty list still dismisses the dialog and reports success.
        if (tombstones.isNullOrEmpty() || index == null) {
            ProgressDialogHelper.dismissProgress()
            tbCallback?.onSuccess()
            return
        }
        // index must be below tombstones.size. The default 0 and the index + 1 steps keep it in
        // range, but a larger index passed in by a caller throws here.
        val tombstone = tombstones[index]
        var spaceId = ""
        var notebookId = ""
        var noteId = ""
        var userId = ""
        // type picks which single id is filled from guid: 1 for space, 2 for notebook, 3 for note,
        // 4 for member. guid must be non-null for those types, and any other type leaves all four
        // ids empty.
        when (tombstone.type) {
            1 -> spaceId = tombstone.guid!!
            2 -> notebookId = tombstone.guid!!
            3 -> noteId = tombstone.guid!!
            4 -> userId = tombstone.guid!!
        }
        // All four delete observables are built for every tombstone, each from its own id. The
        // note record also carries the tombstone's spaceId and true.
        val deleteSpace = SpaceHelper().delete(TombstoneRecord(spaceId))
        val deleteNotebooks = NotebookHelper().delete(
            NotebookRecord(notebookId)
        )
        val deleteNotes =
            SpaceNoteHelper().delete(SpaceRecord(noteId, tombstone.spaceId, true))
        val deleteMember =
            MemberHelper().delete(SpaceMember(userId, spaceId))
        // Tombstones are processed one at a time. The next index starts only after all four deletes
        // for this one complete. For 3 tombstones, indexes 0, 1 and 2 run, and index 2 (equal to
        // size - 1) finishes.
        Observable.merge(
            deleteSpace,
            deleteNotebooks,
            deleteNotes,
            deleteMember
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Runs only after all four deletes complete. If any of them errors, the empty
                // error consumer ends the chain: neither the next index nor tbCallback runs, and
                // this method does not dismiss the dialog.
                if (index >= tombstones.size - 1) {
                    ProgressDialogHelper.dismissProgress()
                    tbCallback?.onSuccess()
                } else {
                    deleteTombstones(tombstones, tbCallback, index + 1)
                }
            }
            .subscribe({}, {})
    }

    /**
     * Pages a space's member list from the server into the local member store. It calls
     * cb.onSuccess once, after the last page is saved, and stores updateCount as the member count
     * at that point. With only spaceId and updateCount given, nobody hears the outcome.
     */
    private fun fetchMemberList(
        spaceId: String?,
        updateCount: Int,
        position: Int? = 0,
        cb: RequestCallback? = null
    ) {
        // The request goes out only when updateCount is greater than the stored member count.
        if (updateCount <= getMemberUpdateCount(spaceId)) {
            cb?.onSuccess()
            return
        }
        // callback is this call's own copy. The subscribe handler clears it on a false result so
        // that only the call holding the last page answers cb, while cb itself is still passed on
        // to the next page's call.
        var callback = cb
        getSessionObservable2()
            .flatMap({ session ->
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("offset", position)
                body.addProperty("updateCount", getMemberUpdateCount(spaceId))
                ApiClient.getInstance().createApiService()
                    .queryMember(session, body)
            }, false, Int.MAX_VALUE)
            .flatMap({ memberListBean ->
                var memberListObservable: Observable<Boolean>
                // A non-zero status answers cb at once. Emitting false then clears callback, so
                // completion does not also report success.
                if (memberListBean.commonResponse.status != 0) {
                    cb?.onFailure(VelviTraError.RequestException(memberListBean.commonResponse.status))
                    memberListObservable = Observable.just(false)
                } else {
                    // More pages remain. With total 250 and a first reply offset of 100, this
                    // calls itself with offset 100, then with 200, and the call whose reply
                    // reaches 250 takes the else branch. Each call in that chain has its own
                    // subscription.
                    if (memberListBean.offset < memberListBean.total) {
                        fetchMemberList(
                            spaceId,
                            updateCount,
                            memberListBean.offset,
                            cb
                        )
                        val memberList =
                            MemberHelper().saveAll(MemberListBean.toCoSpacceMember(memberListBean.members))
                        // This page's save is started without waiting for it or checking its
                        // result, so the next page's request can already be in flight.
                        memberList.subscribe()
                        memberListObservable = Observable.just(false)
                        return@flatMap memberListObservable
                    } else {
                        // Last page: its save observable becomes the result, so completion waits
                        // for the write, and an empty last page emits true directly. If the save
                        // emits false, callback is cleared and cb is not answered.
                        memberListObservable = if (memberListBean.members.size > 0) {
                            MemberHelper().saveAll(
                                MemberListBean.toCoSpacceMember(memberListBean.members)
                            )
                        } else {
                            Observable.just(true)
                        }
                    }
                }
                memberListObservable
            }, false, Int.MAX_VALUE)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                info(it.toString())
                false
            }
            .subscribe(
                // a false result means the callback was already answered
                { if (!it) callback = null },
                {},
                {
                    // Reached with callback still set only on the last page with no false result,
                    // and spaceId must be non-null here. Writing the count after the save makes a
                    // later call with the same updateCount return early.
                    callback?.let {
                        updateMemberCount(spaceId!!, updateCount)
                        it.onSuccess()
                    }
                }
            )
    }

    /**
     * Uses the same paging and skip scheme as fetchMemberList, for notebooks. Status errors go to
     * mainCallback.onFailure, each earlier page is saved without waiting, and only the call
     * holding the last page stores updateCount and reports success.
     */
    private fun fetchNoteBookList(
        spaceId: String?,
        updateCount: Int,
        position: Int?,
        mainCallback: RequestCallback?
    ) {
        if (updateCount <= getNotebookUpdateCount(spaceId)) {
            mainCallback?.onSuccess()
            return
        }
        var callback = mainCallback
        getSessionObservable2()
            .flatMap({ session ->
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("offset", position)
                body.addProperty("updateCount", getNotebookUpdateCount(spaceId))
                ApiClient.getInstance().createApiService()
                    .queryNoteBook(
                        session,
                        body
                    )
            }, false, Int.MAX_VALUE)
            .flatMap({ noteBookListBean ->
                var noteBookListObservable: Observable<Boolean>
                if (noteBookListBean.commonResponse.status != 0) {
                    mainCallback?.onFailure(VelviTraError.RequestException(noteBookListBean.commonResponse.status))
                    noteBookListObservable = Observable.just(false)
                } else {
                    // An offset below total means another page follows. The next call starts at
                    // the reply's offset and reports to the same mainCallback, so this call emits
                    // false to stay silent.
                    if (noteBookListBean.offset < noteBookListBean.total) {
                        fetchNoteBookList(
                            spaceId,
                            updateCount,
                            noteBookListBean.offset,
                            mainCallback
                        )
                        val noteBookList =
                            NotebookHelper().saveAll(
                                NoteBookListBean
                                    .toVelviTraNoteBookList(noteBookListBean.notebooks)
                            )
                        // Fire-and-forget save of this page, as for members.
                        noteBookList.subscribe()
                        noteBookListObservable = Observable.just(false)
                        return@flatMap noteBookListObservable
                    } else {
                        // Final page: the notebook save result decides whether completion reports
                        // success, and no notebooks means true.
                        noteBookListObservable = if (noteBookListBean.notebooks.size > 0) {
                            NotebookHelper().saveAll(
                                NoteBookListBean
                                    .toVelviTraNoteBookList(noteBookListBean.notebooks)
                            )
                        } else {
                            Observable.just(true)
                        }
                    }
                }
                noteBookListObservable
            }, false, Int.MAX_VALUE)
            // a false result means the callback was already answered
            .doOnNext { if (!it) callback = null }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // callback is still set only when no false arrived. Success goes to mainCallback,
                // the same object, after the stored notebook count is set to updateCount.
                callback?.let {
                    updateNotebookCount(spaceId, updateCount)
                    mainCallback?.onSuccess()
                }
            }
            .onErrorReturn {
                // Sits after doOnComplete, so an error skips both doOnNext and the success path.
                // It is logged, replaced by false, and the chain completes without answering
                // mainCallback.
                info(it.toString())
                false
            }
            .subscribe({}, {})
    }

    /**
     * Pages a space's note metadata into the local note store. It follows the same skip, paging
     * and single-answer rules as the member and notebook fetches, and stores updateCount as the
     * notes count once the last page is saved.
     */
    private fun fetchNotesMetadataList(
        spaceId: String?,
        updateCount: Int,
        position: Int?,
        mainCb: RequestCallback?
    ) {
        if (updateCount <= getNotesUpdateCount(spaceId)) {
            mainCb?.onSuccess()
            return
        }
        var cb = mainCb
        getSessionObservable2().flatMap({ session ->
            val body = JsonObject()
            body.addProperty("spaceId", spaceId)
            body.addProperty("offset", position)
            body.addProperty("updateCount", getNotesUpdateCount(spaceId))
            ApiClient.getInstance().createApiService()
                .queryNote(
                    session,
                    body
                )
        }, false, Int.MAX_VALUE)
            .flatMap({ notesMetadataListBean ->
                var notesMetadataListObservable: Observable<Boolean>
                // A non-zero status goes to mainCb, and the false result keeps completion from
                // also reporting success.
                if (notesMetadataListBean.commonResponse.status != 0) {
                    mainCb?.onFailure(VelviTraError.RequestException(notesMetadataListBean.commonResponse.status))
                    notesMetadataListObservable = Observable.just(false)
                } else {
                    // Recurses from the reply's offset; for total 120 and offset 50, the next
                    // request starts at 50.
                    if (notesMetadataListBean.offset < notesMetadataListBean.total) {
                        fetchNotesMetadataList(
                            spaceId,
                            updateCount,
                            notesMetadataListBean.offset,
                            mainCb
                        )
                        val noteMetadataList =
                            SpaceNoteHelper().saveAll(
                                NotesMetadataListBean
                                    .toVelviTraNote(notesMetadataListBean.noteMetadata)
                            )
                        noteMetadataList.subscribe()
                        notesMetadataListObservable = Observable.just(false)
                        return@flatMap notesMetadataListObservable
                    } else {
                        notesMetadataListObservable =
                            if (notesMetadataListBean.noteMetadata.size > 0) {
                                // Logged before the save is subscribed, so it marks reaching a
                                // non-empty last page rather than a finished write.
                                info("获取笔记列表插入数据库成功 $spaceId")
                                SpaceNoteHelper().saveAll(
                                    NotesMetadataListBean
                                        .toVelviTraNote(notesMetadataListBean.noteMetadata)
                                )
                            } else {
                                Observable.just(true)
                            }
                    }
                }
                notesMetadataListObservable
            }, false, Int.MAX_VALUE)
            // a false result means the callback was already answered
            .doOnNext { if (!it) cb = null }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                cb?.let {
                    // spaceId must be non-null here, and the count is written before mainCb is
                    // told.
                    updateNotesCount(spaceId!!, updateCount)
                    mainCb?.onSuccess()
                }
            }
            .onErrorReturn {
                // Errors are logged and swallowed after doOnComplete, so mainCb is not called on
                // failure.
                info(it.toString())
                false
            }
            .subscribe({}, {})
    }

    /**
     * Starts the notebook fetch for one space from offset 0 using the space's
     * notebooksUpdateCount. cb is not called directly but handed to SpaceNoteCallback together
     * with this request and the space.
     */
    private fun requestNoteBooksForAllData(
        space: SpaceProto,
        cb: RequestCallback?,
        position: Int? = 0
    ) {
        info("requestNoteBooksForAllData --- ${space.guid}")
        fetchNoteBookList(
            space.guid,
            space.notebooksUpdateCount,
            0,
            SpaceNoteCallback(
                this,
                space,
                cb
            )
        )
    }

    companion object {
        /**
         * getInstance returns null until setInstance has run.
         */
        internal var instance: VelviTraRequest? = null

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun setInstance(instance: VelviTraRequest) {
            this.instance = instance
        }

        /**
         * Starts the notes fetch for space from offset 0 with its notesUpdateCount, wrapping cb in
         * SpaceNotesCallback together with the request and the space.
         */
        @JvmStatic
        fun requestNotesMetaForAllData(
            velviTraRequest: VelviTraRequest,
            space: SpaceProto,
            cb: RequestCallback?
        ) {
            velviTraRequest.info("requestNotesMetaForAllData --- ${space.guid}")
            velviTraRequest.fetchNotesMetadataList(
                space.guid, space.notesUpdateCount, 0,
                SpaceNotesCallback(
                    velviTraRequest,
                    space,
                    cb
                )
            )
        }

        /**
         * Starts the tombstone fetch for space from offset 0 with its tombstoneUpdateCount; cb
         * goes in wrapped by NullSafeCallback.
         */
        @JvmStatic
        fun requestTombstoneListForAllData(
            velviTraRequest: VelviTraRequest,
            space: SpaceProto,
            cb: RequestCallback?
        ) {
            velviTraRequest.info("requestTombstoneListForAllData --- ${space.guid}")
            velviTraRequest.fetchTombstoneList(
                space.guid,
                space.tombstoneUpdateCount,
                0,
                NullSafeCallback(cb)
            )
        }
    }


    /**
     * 保存数据库
     */
    fun saveUpdateData(updateDataBean: UpdateDataBean?, cb: RequestCallback? = null) {
        // A null bundle counts as nothing to save: the dialog is dismissed and cb succeeds.
        if (updateDataBean == null) {
            ProgressDialogHelper.dismissProgress()
            cb?.onSuccess()
            return
        }
        // space must be present, because the !! throws before any save is built when it is null.
        saveSpaceInfo(updateDataBean.space!!)
        // Each part missing from the bundle becomes Observable.just(true). merge therefore still
        // has four sources and completes once the present parts are written.
        val saveSpace = updateDataBean.space?.let {
            SpaceHelper().save(SpaceBean.toVelviTra(it))
        }
            ?: Observable.just(true)
        val notebooks = updateDataBean.notebooks?.let {
            NotebookHelper().saveAll(NoteBookListBean.toVelviTraNoteBookList(it))
        }
            ?: Observable.just(true)
        val notes = updateDataBean.notes?.let {
            SpaceNoteHelper().saveAll(NotesMetadataListBean.toVelviTraNote(it))
        }
            ?: Observable.just(true)
        val members = updateDataBean.members?.let {
            MemberHelper().saveAll(MemberListBean.toCoSpacceMember(it))
        }
            ?: Observable.just(true)
        // The four writes are merged with no ordering between them, subscribed on the io
        // scheduler, with results observed on the main thread.
        Observable
            .merge(saveSpace, notebooks, notes, members)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Tombstones are applied only after all four writes complete, so removals run
                // after the bundle's own saves. cb is answered by deleteTombstones.
                deleteTombstones(updateDataBean.tombstones, cb)
            }
            .doOnError {
                // A failed write skips the tombstones, dismisses the dialog, and answers cb with
                // REQUEST_FAILED and the error message.
                ProgressDialogHelper.dismissProgress()
                cb?.onFailure(VelviTraError.RequestException(it.message, ApiError.REQUEST_FAILED))
            }
            .subscribe({}, {})
    }

    /**
     * Looks a space up by name. On status 0 the returned bundle is saved, and cb is answered once
     * the saving and tombstone removal finish.
     */
    fun requestSpaceByName(name: String, cb: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            // When offline, the error goes through ErrorReporter with code 1002 and no request is
            // made.
            ErrorReporter.reportError("", 1002, cb)
            return
        }
        var data: UpdateDataBean? = null
        getSessionObservable2()
            .flatMap(
                { session ->
                    val body = JsonObject()
                    body.addProperty("name", name)
                    ApiClient.getInstance().createApiService().querySpaceByName(session, body)
                },
                false,
                Int.MAX_VALUE
            )
            .doOnNext { data = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Other statuses reach cb with the server's msg and status, while transport errors
                // come through doOnError instead.
                if (data!!.commonResponse.status == 0) {
                    saveUpdateData(data, cb)
                } else {
                    cb?.onFailure(
                        VelviTraError.RequestException(
                            data!!.commonResponse.msg,
                            data!!.commonResponse.status
                        )
                    )
                }
            }
            .doOnError { cb?.onFailure(VelviTraError.RequestException(it.message, ApiError.REQUEST_FAILED)) }
            .subscribe({}, {})
    }

    /**
     * Returns the create request without subscribing to it, so nothing is sent until the caller
     * subscribes. The body is built on the io thread of the session step.
     */
    fun createSpace(
        spaceName: String,
        notebookNames: List<String>
    ): Observable<UpdateDataBean> {
        return getSessionObservable2().flatMap(
            {
                val body = JsonObject()
                body.addProperty("name", spaceName)
                // notebookNames keeps the list order, and an empty list sends an empty array.
                val names = JsonArray()
                for (notebookName in notebookNames) {
                    names.add(notebookName)
                }
                body.add("notebookNames", names)
                ApiClient.getInstance().createApiService().createSpace(it, body)
            },
            false,
            Int.MAX_VALUE
        )
    }

    /**
     * Removes one space from the cached space list stored as a preference string and writes the
     * list back. An id that is not found writes the list back unchanged, and any exception while
     * loading, editing or saving is only logged.
     */
    fun removeSpaceFromCache(spaceId: String) {
        try {
            val spaceList = loadSpaceList()
            val spaces = spaceList.spaces
            for (i in spaces.indices) {
                if (spaceId == spaces[i].spaceId) {
                    spaces.removeAt(i)
                    // Stops at the first match. spaces.indices was fixed before removeAt shifted
                    // the later entries, so continuing would index past the end, and a repeated id
                    // keeps its later copies.
                    break
                }
            }
            val msg = encodeSpaceList(spaceList)
            PreferenceUtils.putString(
                Evernote.getAppContext(),
                "sp_co_space_space_update_count",
                msg
            )
        } catch (e: Exception) {
            info(e.toString())
        }
    }

    /**
     * Deletes one space on the server under a progress dialog. On status 0 it drops the space from
     * the cached space list before cb succeeds, and no database helper is called here.
     */
    fun deleteSpace(spaceId: String, cb: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            // When offline with a null cb, this returns silently; with a callback, the error goes
            // through ErrorReporter.
            cb?.let {
                ErrorReporter.reportError("", 1002, it)
            }
            return
        }
        ProgressDialogHelper.showProgress()
        var data: UpdateDataBean? = null
        getSessionObservable2()
            .flatMap(
                { session ->
                    val body = JsonObject()
                    body.addProperty("spaceId", spaceId)
                    AppUtils.putLookupValue(
                        this,
                        spaceId,
                        body,
                        "updateCount"
                    )
                    ApiClient.getInstance().createApiService().deleteSpace(
                        session,
                        body
                    )
                },
                false,
                Int.MAX_VALUE
            )
            .doOnNext { data = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // The dialog is dismissed before the status is checked, so both outcomes leave it
                // closed.
                ProgressDialogHelper.dismissProgress()
                if (data!!.commonResponse.status == 0) {
                    removeSpaceFromCache(spaceId)
                    cb?.onSuccess()
                } else {
                    cb?.onFailure(
                        VelviTraError.RequestException(
                            data!!.commonResponse.msg,
                            data!!.commonResponse.status
                        )
                    )
                }
            }
            .doOnError {
                ProgressDialogHelper.dismissProgress()
                cb?.onFailure(VelviTraError.RequestException(it.message, ApiError.REQUEST_FAILED))
            }
            .subscribe({}, {})
    }

    /**
     * Deletes several ids on the server. On status 0 it removes the matching local records through
     * SpaceHelper and the cached space list before cb succeeds.
     */
    fun deleteNotes(notes: Array<String>, cb: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, cb)
            return
        }
        ProgressDialogHelper.showProgress()
        var data: CommonResponseBean? = null
        getSessionObservable2()
            .flatMap(
                { session ->
                    val body = JsonObject()
                    val ids = JsonArray()
                    for (id in notes) {
                        ids.add(id)
                    }
                    body.add("spaceIds", ids)
                    ApiClient.getInstance().createApiService().deleteNotes(session, body)
                },
                false,
                Int.MAX_VALUE
            )
            .doOnNext { data = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (data!!.commonResponse.status != 0) {
                    ProgressDialogHelper.dismissProgress()
                    cb?.onFailure(
                        VelviTraError.RequestException(
                            data!!.commonResponse.msg,
                            data!!.commonResponse.status
                        )
                    )
                } else {
                    val tombstones = ArrayList<TombstoneRecord>()
                    // Each id becomes a record for SpaceHelper.deleteAll and is removed from the
                    // cached space list on its own, so the preference string is rewritten once per
                    // id.
                    for (guid in notes) {
                        tombstones.add(TombstoneRecord(guid))
                        removeSpaceFromCache(guid)
                    }
                    SpaceHelper()
                        .deleteAll(tombstones)
                        .doFinally { }
                        .subscribe {
                            // cb hears success once for each item that deleteAll emits.
                            ProgressDialogHelper.dismissProgress()
                            cb?.onSuccess()
                        }
                }
            }
            .doOnError {
                ProgressDialogHelper.dismissProgress()
                cb?.onFailure(VelviTraError.RequestException(it.message, ApiError.REQUEST_FAILED))
            }
            .subscribe({}, {})
    }

    /**
     * Asks the server to clear a space. On status 0, the returned SpaceBean itself goes to
     * cb.onResult and nothing is saved locally.
     */
    fun clearSpace(spaceId: String, cb: CoSpaceCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            // When offline, cb gets a RequestException with code 1002 directly, without going
            // through ErrorReporter.
            cb?.onFailure(
                VelviTraError
                    .RequestException("", 1002)
            )
            return
        }
        var data: SpaceBean? = null
        getSessionObservable2()
            .flatMap(
                { session ->
                    val body = JsonObject()
                    body.addProperty("spaceId", spaceId)
                    ApiClient.getInstance().createApiService().clearSpace(session, body)
                },
                false,
                Int.MAX_VALUE
            )
            .doOnNext { data = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (data!!.commonResponse.status == 0) {
                    cb?.onResult(data)
                } else {
                    cb?.onFailure(
                        VelviTraError.RequestException(
                            data!!.commonResponse.msg,
                            data!!.commonResponse.status
                        )
                    )
                }
            }
            .doOnError { cb?.onFailure(VelviTraError.RequestException(it.message, ApiError.REQUEST_FAILED)) }
            .subscribe({}, {})
    }

    /**
     * 获取 session
     */
    fun getSessionObservable2(): Observable<String> {
        // Serves as the token source for most requests. Both subscription and downstream work move
        // to the io scheduler, so request bodies are built off the main thread.
        return getRawSessionObservable()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Emits the current account's auth token once, read at subscription time, and then completes.
     */
    fun getRawSessionObservable(): Observable<String> {
        // The onErrorReturnItem argument is evaluated when this method is called, so the token is
        // also read at build time. That stored value is the one emitted if the create block
        // throws.
        return Observable
            .create(
                ObservableOnSubscribe<String> { emitter ->
                    info("获取session onNext")
                    emitter.onNext(
                        ServiceLocator.accountManager().account.authToken
                    )
                    emitter.onComplete()
                }
            )
            .onErrorReturnItem(
                ServiceLocator.accountManager().account.authToken
            )
    }

    /**
     * After notebook [notebookId] moved into space [spaceId]: a sync brings its notes in under their
     * new place, and the space's data is fetched again.
     */
    fun syncNoteFromRecord(context: android.content.Context, notebookId: String, spaceId: String) {
        // The sync request and the space refresh below are started independently, and the refresh
        // does not wait for the sync.
        com.evernote.client.SyncService.requestSync(context, null, "co_space notebook $notebookId moved to $spaceId")
        // A null cb means no caller hears how the refresh ends.
        getSpaceDetailData(spaceId, null)
    }

    /**
     * 获取空间详情等数据
     */
    fun getSpaceDetailData(
        spaceId: String,
        cb: RequestCallback?
    ) {
        // Refreshes the space list from the server and then pages in the notebooks of spaceId. cb
        // hears that notebook fetch's result through spaceListCallback, and it is also handed to
        // the three subscribe handlers of the refresh chain.
        info("getSpaceDetailData --- $spaceId")
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, cb)
            return
        }
        // Receives the space list response. Its onFailure only logs, so a failed list does not
        // reach cb through this object.
        val spaceListCallback = object : CoSpaceCallback {
            override fun onFailure(e: VelviTraError.RequestException?) {
                info(e)
            }

            override fun onResult(vararg anys: Any?) {
                // The first argument must be a SpaceBean; anything else throws a
                // ClassCastException here.
                val data = anys[0] as SpaceBean
                // Creates the shared PayWallManager on first use, checking again inside the class
                // lock before assigning it.
                if (PayWallManager.instance == null) {
                    synchronized(PayWallManager::class.java) {
                        if (PayWallManager.instance == null) {
                            PayWallManager.instance = PayWallManager()
                        }
                    }
                }
                // The response's pay walls and notebook limit are passed on before any notebook
                // fetch starts.
                PayWallManager.instance!!
                    .updateNotebookLimit(data.payWalls, data.notebookLimit)
                // Only an entry whose guid equals spaceId starts a notebook fetch. If none
                // matches, cb is not answered from here; a repeated guid starts one fetch per
                // match.
                for (item in data.space) {
                    if (item.guid == spaceId) {
                        requestNoteBooksForAllData(
                            item,
                            object :
                                RequestCallback {
                                override fun onSuccess() {
                                    info("getSpaceDetailData --- success $spaceId")
                                    cb?.onSuccess()
                                }

                                override fun onFailure(e: RequestError.ApiError) {
                                    info("getSpaceDetailData --- failed $spaceId")
                                    cb?.onFailure(e)
                                }

                            })
                    }
                }
            }
        }
        info("进入requestSpaceWithData方法")
        // zip pairs each token with each list of locally stored spaces through
        // SessionSpacesZipper. Each pair then goes through the request mapper, the error fallback,
        // two doOnNext observers and the save mapper, and spaceListCallback enters the chain only
        // through SpaceSaveObserver.
        Observable.zip(
            getSessionObservable2(),
            SpaceHelper().getAllSpaces(),
            SessionSpacesZipper
        )
            .observeOn(Schedulers.io())
            .flatMap(SpaceDataMapper(this), false, Int.MAX_VALUE)
            .onErrorReturn(SpaceListErrorFallback(this))
            .doOnNext(SpaceSaveObserver(this, spaceListCallback))
            .doOnNext(MonolithUsnSubscriber)
            .flatMap(
                SpaceListSaveMapper(this),
                false,
                Int.MAX_VALUE
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(
                SpaceResponseErrorHandler(cb),
                ErrorIgnoringConsumer(cb),
                NullSafeSuccessAction(cb)
            )
    }

    /**
     * 拉取空间信息 SpcaeLimit
     */
    fun getSpaceLimit(spaceId: String): Observable<SpaceLimitBean> {
        // When offline, this returns a default SpaceLimitBean instead of an error, so callers get
        // one item either way.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            val spaceLimitBean = SpaceLimitBean()
            return Observable.just(spaceLimitBean)
        }
        // Uses the raw session without the io scheduler, so the token is read on whichever thread
        // subscribes. Any error is replaced by a default SpaceLimitBean that was built when this
        // method ran.
        return getRawSessionObservable()
            .flatMap(
                { session ->
                    val body = JsonObject()
                    body.addProperty("spaceId", spaceId)
                    ApiClient.getInstance().createApiService().querySpaceLimit(session, body)
                },
                false,
                Int.MAX_VALUE
            )
            .onErrorReturnItem(
                SpaceLimitBean()
            )
    }

    /**
     * 变更加入方式
     */
    fun updateJoinPermission(spaceId: String, type: Int, cb: RequestCallback?) {
        // Changes how others may join a space. On status 0, cb succeeds right away, without
        // waiting for the bundle save or the tombstone removal to finish.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            cb?.let {
                ErrorReporter.reportError("", 1002, it)
            }
            return
        }
        var data: UpdateDataBean? = null
        getSessionObservable2()
            .flatMap(
                { session ->
                    val body = JsonObject()
                    body.addProperty("spaceId", spaceId)
                    body.addProperty("joinPermission", type)
                    body.addProperty(
                        "updateCount",
                        getNotebookUpdateCount(spaceId)
                    )
                    ApiClient.getInstance().createApiService().updateJoinPermission(
                        session,
                        body
                    )
                },
                false,
                Int.MAX_VALUE
            )
            .doOnNext { data = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (data == null || data!!.commonResponse.status != 0) {
                    cb?.onFailure(
                        VelviTraError.RequestException(
                            data?.commonResponse!!.msg,
                            data?.commonResponse!!.status
                        )
                    )
                } else {
                    // saveUpdateData gets no callback, so save failures are not reported to cb,
                    // though it still dismisses the progress dialog on its own paths.
                    saveUpdateData(data)
                    cb?.onSuccess()
                }
            }
            .doOnError { cb?.onFailure(VelviTraError.RequestException(it.message, ApiError.REQUEST_FAILED)) }
            .subscribe({}, {})
    }

    /**
     * Fetches the invite link of a space; cb gets the link as its one success value.
     */
    fun fetchShareLink(spaceId: String?, cb: RequestCallback?) {
        // Asks for a space's invite link; a null spaceId is added to the body as a JSON null by
        // Gson.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            cb?.let {
                ErrorReporter.reportError("", 1002, it)
            }
            return
        }
        var data: com.obnevio.retrofit.bean.velvitra.ShareLinkResponseBean? = null
        getSessionObservable2()
            .flatMap(
                { session ->
                    val body = JsonObject()
                    body.addProperty("spaceId", spaceId)
                    ApiClient.getInstance().createApiService().fetchShareLink(session, body)
                },
                false,
                Int.MAX_VALUE
            )
            .doOnNext { data = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (data == null || data!!.commonResponse.status != 0) {
                    cb?.onFailure(
                        VelviTraError.RequestException(
                            data?.commonResponse!!.msg,
                            data?.commonResponse!!.status
                        )
                    )
                } else {
                    // A missing link is passed on as an empty string rather than reported as a
                    // failure.
                    cb?.onSuccess(data!!.shareLink ?: "")
                }
            }
            .doOnError { cb?.onFailure(VelviTraError.RequestException(it.message, ApiError.REQUEST_FAILED)) }
            .subscribe({}, {})
    }

    /**
     * 更改空间名
     */
    fun renameSpace(spaceId: String, spaceName: String, cb: RequestCallback?) {
        // Renames a space under a progress dialog. The dialog stays up until the returned bundle
        // is saved and its tombstones removed, or until a failure is reported.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            cb?.let {
                ErrorReporter.reportError("", 1002, it)
            }
            return
        }
        ProgressDialogHelper.showProgress()
        var data: UpdateDataBean? = null
        getSessionObservable2()
            .flatMap(
                { session ->
                    val body = JsonObject()
                    body.addProperty("name", spaceName)
                    body.addProperty("spaceId", spaceId)
                    body.addProperty(
                        "updateCount",
                        getTombstoneUpdateCount(spaceId)
                    )
                    ApiClient.getInstance().createApiService().renameSpace(
                        session,
                        body
                    )
                },
                false,
                Int.MAX_VALUE
            )
            .doOnNext { data = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (data!!.commonResponse.status == 0) {
                    // cb is wrapped so the dialog is dismissed before cb is answered.
                    // saveUpdateData and deleteTombstones also dismiss it, so the dismissal can
                    // run more than once.
                    saveUpdateData(data, object :
                        RequestCallback {
                        override fun onSuccess() {
                            ProgressDialogHelper.dismissProgress()
                            cb?.onSuccess()
                        }

                        override fun onFailure(e: RequestError.ApiError) {
                            ProgressDialogHelper.dismissProgress()
                            // Save failures are re-wrapped with the save error's message and the
                            // fixed code 1000.
                            cb?.onFailure(
                                VelviTraError.RequestException(
                                    e.message,
                                    1000
                                )
                            )
                        }
                    })
                } else {
                    ProgressDialogHelper.dismissProgress()
                    cb?.onFailure(
                        VelviTraError.RequestException(
                            data!!.commonResponse.msg,
                            data!!.commonResponse.status
                        )
                    )
                }
            }
            .doOnError {
                ProgressDialogHelper.dismissProgress()
                cb?.onFailure(VelviTraError.RequestException(it.message, ApiError.REQUEST_FAILED))
            }
            .subscribe({}, {})
    }

    /**
     * Deletes several spaces on the server and prunes them from the cached space list. On status 0
     * it removes their local data before cb succeeds.
     */
    fun deleteSpaces(spaceIds: Array<String>, cb: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ErrorReporter.reportError("", 1002, cb)
            return
        }
        ProgressDialogHelper.showProgress()
        var data: SpaceBean? = null
        getSessionObservable2()
            .flatMap(
                { session ->
                    val body = JsonObject()
                    val ids = JsonArray()
                    for (id in spaceIds) {
                        ids.add(id)
                    }
                    body.add("spaceIds", ids)
                    ApiClient.getInstance().createApiService().deleteSpaces(session, body)
                },
                false,
                Int.MAX_VALUE
            )
            .doOnNext { data = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // The cached list is pruned before the status is checked, so the ids leave it even
                // when the server returns an error status.
                try {
                    val spaceList = loadSpaceList()
                    // Every cached entry whose spaceId is in spaceIds is removed, repeated entries
                    // included.
                    spaceList.spaces.removeAll { spaceIds.contains(it.spaceId) }
                    PreferenceUtils.putString(
                        Evernote.getAppContext(),
                        "sp_co_space_space_update_count",
                        encodeSpaceList(spaceList)
                    )
                } catch (e: Exception) {
                    info(e.toString())
                }
                if (data!!.commonResponse.status == 0) {
                    // On status 0 the local data for all ids is deleted first. cb then gets
                    // success, and after that VelviTraRequestAllData is posted.
                    SpaceDbHelperWrapper
                        .deleteSpaceData(spaceIds.toList())
                        .doOnNext {
                            for (spaceId in spaceIds) {
                                // fetchMemberList with updateCount 0 and no callback sends a
                                // request only when the stored member count is below 0; otherwise
                                // it returns at once. It runs for every id on each item that
                                // deleteSpaceData emits.
                                fetchMemberList(spaceId, 0)
                            }
                        }
                        .subscribe({}, {}, {
                            ProgressDialogHelper.dismissProgress()
                            cb?.onSuccess()
                            EventDispatcher.getInstance().post(VelviTraRequestAllData())
                        })
                } else {
                    ProgressDialogHelper.dismissProgress()
                    cb?.onFailure(
                        VelviTraError.RequestException(
                            data!!.commonResponse.msg,
                            data!!.commonResponse.status
                        )
                    )
                }
            }
            .doOnError {
                ProgressDialogHelper.dismissProgress()
                cb?.onFailure(VelviTraError.RequestException(it.message, ApiError.REQUEST_FAILED))
            }
            .subscribe({}, {})
    }

    /**
     * Leaves a space. On status 0, the returned bundle is saved without a callback and cb succeeds
     * at once, before the save finishes.
     */
    fun leaveSpace(spaceId: String, cb: RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            cb?.let {
                ErrorReporter.reportError("", 1002, it)
            }
            return
        }
        var data: UpdateDataBean? = null
        getSessionObservable2()
            .flatMap(
                { session ->
                    val body = JsonObject()
                    body.addProperty("spaceId", spaceId)
                    // updateCount is the space's stored notebook count, read when the body is
                    // built on the io thread.
                    body.addProperty(
                        "updateCount",
                        getNotebookUpdateCount(spaceId)
                    )
                    ApiClient.getInstance().createApiService().leaveSpace(
                        session,
                        body
                    )
                },
                false,
                Int.MAX_VALUE
            )
            .doOnNext { data = it }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (data!!.commonResponse.status == 0) {
                    saveUpdateData(data)
                    cb?.onSuccess()
                } else {
                    cb?.onFailure(
                        VelviTraError.RequestException(
                            data!!.commonResponse.msg,
                            data!!.commonResponse.status
                        )
                    )
                }
            }
            .doOnError { cb?.onFailure(VelviTraError.RequestException(it.message, ApiError.REQUEST_FAILED)) }
            .subscribe({}, {})
    }
}
