/*
 * Pulls spaces and their contents from the server into local stores. requestSpaceList sends the
 * local space guids, restores local spaces that the server reports active again, saves the
 * returned spaces, updates the paywall limit and passes the bean to the callback. syncSpaces works
 * through a space bean one space at a time: each call posts one sync request, stores the notes,
 * notebooks, members and tombstones it returns, and calls itself again for another page of the
 * same space or for the next index. One SyncOffsets object is shared by all page calls of a space,
 * and syncedGuidList is shared across all spaces until it holds as many guids as the bean has
 * spaces. The stored per-space update counts, read by the get...UpdateCount methods and written by
 * the update...Count ones, decide whether more pages are requested.
 */
package com.obnevio.velvitra.request

import com.evernote.Evernote
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceDataResponse
import com.obnevio.retrofit.error.RetrofitErrors
import velvitra.VelviTraHelper
import velvitra.VelviTraNotebookHelper
import space.SpaceNoteHelper
import velvitra.VelviTraMemberStore
import entity.VelviTra
import model.CoSpaceNote as VelviTraNote
import entity.VelviTraNotebook
import entity.SpaceMember
import velvitra.VelviTraJoinHelper
import velvitra.VelviTraManager
import velvitra.PayWallManager
import bus.RxBus as AppEventBus
import io.reactivex.internal.operators.observable.ObservableCreate
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import io.reactivex.Observable
import xm.SpaceCallback
import app.network.ApiClient

class VelviTraSyncer : BaseVelviTraRequest() {

    /**
     * Running counts of items received so far for one space, one count per list. Each is increased
     * after every page, compared with that list's total, and set back to 0 when the list needs no
     * more pages. The same instance is reused across the pages of a space, and a new one is
     * created for the next space.
     */
    class SyncOffsets {
        var notebookOffset: Int = 0
        var memberOffset: Int = 0
        var noteOffset: Int = 0
        var tombstoneOffset: Int = 0
    }

    companion object : AnkoLogger {
        private var instance: VelviTraSyncer? = null

        /**
         * Creates the shared instance on first call. syncSingleSpace goes through this accessor
         * rather than using its own receiver.
         */
        fun getInstance(): VelviTraSyncer {
            if (instance == null) {
                // 创建私有对象
                synchronized(VelviTraSyncer::class.java) {
                    instance=VelviTraSyncer()
                }
            }

            return instance!!
        }

        /**
         * Replaces the shared instance, so later getInstance calls, including the one in
         * syncSingleSpace, return the given object.
         */
        fun setInstance(instance: VelviTraSyncer) {
            this.instance = instance
        }
    }

    /**
     * Asks the server for the join permission of a space. Success hands on the permission value;
     * a non-zero status, a failed request or no network (code 1002) reports a failure.
     */
    fun getJoinPermission(spaceId: String, callback: network.RequestCallback?) {
        if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onFailure(com.obnevio.retrofit.error.ApiError.Failure("", 1002))
            return
        }
        // Each emitted session becomes one fetchJoinPermission call whose JSON body holds only
        // spaceId, and the result is delivered on the main thread.
        sessionObservable.flatMap({
            val jsonObject = JsonObject()
            jsonObject.addProperty("spaceId", spaceId)
            ApiClient.instance.createApiService().fetchJoinPermission(it, jsonObject)
        }, false, Int.MAX_VALUE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ bean ->
                    if (bean.commonResponse.status != 0) {
                        callback?.onFailure(com.obnevio.retrofit.error.ApiError.Failure(bean.commonResponse.msg, bean.commonResponse.status))
                    } else {
                        callback?.onSuccess(bean.joinPermission)
                    }
                }, { callback?.onFailure(com.obnevio.retrofit.error.ApiError.from(it)) })
    }

    /**
     * bean, index and syncedGuidList must be non-null, since each is dereferenced with !!. index
     * selects the space to sync. syncFlags is null for a space's first request; later it holds
     * (list code, server offset) pairs for the lists that still have pages. Each call makes one
     * request and then calls itself again, either for the same space or for the next one.
     */
    fun syncSpaces(bean:SpaceBean?, index:Int?, callback:SpaceCallback?, syncOffsets:SyncOffsets, syncFlags:ArrayList<Pair<Int,Int?>>?, syncedGuidList : ArrayList<String>?) {
        val spaceList = bean!!.space
        val space = spaceList[index!!]
        val spaceId = space.guid

        // Pairs the session with a body built from syncFlags and syncOffsets for this space, then
        // posts it through velvitraSync.
        Observable.zip(sessionObservable, io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate<JsonObject>(SpaceEntityListSubscriber(this,syncFlags,syncOffsets,spaceId)))) { session: String, body: JsonObject -> Pair(session, body) }
                .flatMap({ pair: Pair<String, JsonObject> ->
                    ApiClient.getInstance().getVelviTraService().velvitraSync(pair.first, pair.second)
                }, false, Int.MAX_VALUE)
                .doOnNext { data: SpaceDataResponse ->
                    val flags = arrayListOf<Pair<Int,Int?>>()
                    // Tombstones are walked twice. Here note copies are started for types 2 and 3,
                    // with the no-check variant for type 2 and flag true for type 3. The matching
                    // local records are deleted only further down, so these copy calls are
                    // subscribed before the deletes.
                    if (data.tombstoneList != null && !data.tombstoneList!!.tombstones!!.isEmpty()) {
                        data.tombstoneList!!.tombstones!!.forEach {
                            when (it.type) {
                                2 -> VelviTraManager.copyNoteFromSpaceNoCheck(space, it.guid!!).subscribe()
                                3 -> VelviTraManager.copyNoteFromSpace(space, it.guid!!,true).subscribe()
                            }
                        }
                    }
                    if (data.noteList != null && !data.noteList!!.noteMetadata.isEmpty()){
                        // Offsets count items, not pages. For example, a page of 50 notes on a
                        // fresh SyncOffsets makes noteOffset 50.
                        syncOffsets.noteOffset += data.noteList?.noteMetadata?.size!!
                        for (i in 0 until data.noteList!!.noteMetadata.size){
                            // Inactive notes are copied out of the space with flag false. The
                            // whole page, inactive notes included, is still saved below.
                            if (data.noteList!!.noteMetadata[i].isActive == false) {
                                VelviTraManager.copyNoteFromSpace(space,data.noteList!!.noteMetadata[i].guid,false).subscribe()

                            }
                        }
                        val notes = NotesMetadataListBean.toVelviTraNote(data.noteList!!.noteMetadata)
                        SpaceNoteHelper().saveAll(notes).subscribe()
                        // The downloader is brought to the current account before the saved notes
                        // are queued for download.
                        VelviTraNoteDownloader.getInstance().ensureAccountIsCurrent()
                        VelviTraNoteDownloader.getInstance().enqueueCoSpaces(notes)

                    }

                    if (data.notebookList != null && !data.notebookList!!.notebooks.isEmpty()){
                        // Notebooks and members follow the same pattern as notes: each non-empty
                        // page advances its offset by the page size and is saved.
                        syncOffsets.notebookOffset += data.notebookList?.notebooks?.size!!
                        VelviTraNotebookHelper().saveAll(NoteBookListBean.toVelviTraNoteBookList(data.notebookList!!.notebooks)).subscribe()
                    }
                    if (data.memberList != null && !data.memberList!!.members.isEmpty()) {
                        syncOffsets.memberOffset += data.memberList?.members?.size!!
                        VelviTraMemberStore().saveAll(MemberListBean.toCoSpacceMember(data.memberList!!.members)).subscribe()
                    }
                    if (data.tombstoneList != null && !data.tombstoneList!!.tombstones!!.isEmpty()) {
                        syncOffsets.tombstoneOffset += data.tombstoneList?.tombstones?.size!!
                        for (tombstone in data.tombstoneList!!.tombstones!!) {
                            when(tombstone.type) {
                                // The tombstone type picks the store: 1 is space, 2 notebook, 3
                                // note and 4 member. Other types are ignored.
                                1 -> VelviTraHelper().delete(VelviTra(tombstone.guid)).subscribe()
                                2 -> VelviTraNotebookHelper().delete(VelviTraNotebook(tombstone.guid)).subscribe()
                                3 -> SpaceNoteHelper().delete(VelviTraNote(tombstone.guid, tombstone.spaceId, true)).subscribe()
                                4 -> VelviTraMemberStore().delete(SpaceMember(tombstone.guid, tombstone.spaceId)).subscribe()
                            }
                        }
                    }

                    // More notes remain only when this page was non-empty and the running count is
                    // still below the server total. Example: with a total of 120 and pages of 50,
                    // noteOffset goes to 50 and then 100, both below 120, so another page is
                    // requested each time. It then reaches 120, which ends paging, resets it to 0
                    // and stores the space's count.
                    if (data.noteList != null && data.noteList!!.noteMetadata != null && data.noteList!!.noteMetadata.size > 0 && syncOffsets.noteOffset > 0 && syncOffsets.noteOffset < data.noteList?.total!!) {
                        // 还有同步的note
                        if (space.notesUpdateCount > getNotesUpdateCount(spaceId)) {
                            // Code 3 asks for more notes, starting from the offset reported in
                            // this response. Paging continues only while the space's count is
                            // above the stored one. The stored count is written only once paging
                            // for the list stops, so this check stays true across pages.
                            flags.add(Pair(3, data.noteList!!.offset))
                        } else {
                            syncOffsets.noteOffset = 0
                            updateNotesCount(spaceId, space.notesUpdateCount)
                        }
                    } else {
                        syncOffsets.noteOffset = 0
                        updateNotesCount(spaceId, space.notesUpdateCount)
                    }
                    // Same paging rule as for notes, with code 2 for notebooks. Below, code 4 is
                    // members and code 5 is tombstones.
                    if (data.notebookList != null && data.notebookList!!.notebooks != null && data.notebookList!!.notebooks.size > 0 && syncOffsets.notebookOffset > 0 && syncOffsets.notebookOffset < data.notebookList?.total!!) {
                        if (space.notebooksUpdateCount > getNotebookUpdateCount(spaceId)) {
                            flags.add(Pair(2, data.notebookList!!.offset))
                        } else {
                            syncOffsets.notebookOffset = 0
                            updateNotebookCount(spaceId, space.notebooksUpdateCount)
                        }
                    } else {
                        syncOffsets.notebookOffset = 0
                        updateNotebookCount(spaceId, space.notebooksUpdateCount)
                    }
                    if (data.memberList != null && data.memberList!!.members != null && data.memberList!!.members.size > 0 && syncOffsets.memberOffset > 0 && syncOffsets.memberOffset < data.memberList?.total!!) {
                        if (space.membersUpdateCount > getMemberUpdateCount(spaceId)) {
                            flags.add(Pair(4, data.memberList!!.offset))
                        } else {
                            syncOffsets.memberOffset = 0
                            updateMemberCount(spaceId, space.membersUpdateCount)
                        }
                    } else {
                        syncOffsets.memberOffset = 0
                        updateMemberCount(spaceId, space.membersUpdateCount)
                    }
                    if (data.tombstoneList != null && data.tombstoneList!!.tombstones != null && data.tombstoneList!!.tombstones!!.size > 0 && syncOffsets.tombstoneOffset > 0 && syncOffsets.tombstoneOffset < data.tombstoneList?.total!!) {
                        if (space.tombstoneUpdateCount > getTombstoneUpdateCount(spaceId)) {
                            flags.add(Pair(5, data.tombstoneList!!.offset))
                        } else {
                            syncOffsets.tombstoneOffset = 0
                            updateTombstoneCount(spaceId, space.tombstoneUpdateCount)
                        }
                    } else {
                        syncOffsets.tombstoneOffset = 0
                        updateTombstoneCount(spaceId, space.tombstoneUpdateCount)
                    }
                    // Any pending list keeps the same index and the same SyncOffsets, so the
                    // counts keep growing across pages. The new flags replace the old ones.
                    if(flags.isNotEmpty()){
                        syncSpaces(bean, index, callback, syncOffsets, flags,syncedGuidList)
                    }else {
                        val spaceGuid = space.guid
                        // The space's own update count is read here and written on a background
                        // thread, only after every list of the space has finished paging.
                        val spaceUpdateCount = space.spaceUpdateCount
                        doAsync {
                            saveSpaceUpdateCount(spaceGuid, spaceUpdateCount)
                        }
                        // Completion depends on how many guids syncedGuidList holds, not on index.
                        // The last space is reached when the list holds as many entries as the
                        // bean has spaces.
                        syncedGuidList!!.add(space.guid)
                        // 已经是最后一个space
                        if (syncedGuidList.size >=  spaceList.size) {
                            info { "getSpaceList success" }
                            callback?.onAllSpacesSynced()
                            // After onAllSpacesSynced, a VelviTraRequestAllData event is posted on
                            // the app bus.
                            AppEventBus.getInstance().post(VelviTraRequestAllData())
                            VelviTraNoteDownloader.getInstance().ensureAccountIsCurrent()
                            val downloader = VelviTraNoteDownloader.getInstance()
                            // missingNotes is also the fallback value. If the source fails,
                            // onErrorReturnItem passes whatever it holds so far to
                            // MissingVelviTraNotesConsumer.
                            val missingNotes = ArrayList<VelviTraNote>()
                            // Runs only after the last space has finished. It collects notes the
                            // downloader still lacks into missingNotes and passes them to
                            // MissingVelviTraNotesConsumer.
                            io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate(MissingVelviTraNotesSource(downloader, missingNotes)))
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .onErrorReturnItem(missingNotes)
                                    .subscribe(
                                            MissingVelviTraNotesConsumer(downloader),
                                            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING
                                    )
                        } else {
                            // The next space starts with fresh offsets and no flags, so its first
                            // request covers every list from the beginning.
                            syncSpaces(bean, index + 1, callback, SyncOffsets(), null,syncedGuidList)
                        }
                    }

                }
                .doOnError {
                    // A failed request counts the space as done, so syncing moves on to the next
                    // index. The guard keeps a space already added in doOnNext from being counted
                    // twice. On this path only onAllSpacesSynced is called, without the event or
                    // the missing-note pass.
                    if (!syncedGuidList!!.contains(space.guid)) {
                        syncedGuidList.add(space.guid)
                        if (syncedGuidList.size >= spaceList.size) {
                            callback?.onAllSpacesSynced()
                        } else {
                            syncSpaces(bean, index + 1, callback, SyncOffsets(), null, syncedGuidList)
                        }
                    }
                }
                .subscribe({},{},{}, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * Builds a one-space bean carrying the stored update counts. syncSpaces therefore finishes
     * after this single space.
     */
    fun syncSingleSpace(spaceId:String, callback:SpaceCallback?) {
        val spaceBean = SpaceBean()
        val space = SpaceProto()
        space.guid = spaceId
        // Each count is the stored one, so every check in syncSpaces of the form "space count
        // greater than stored count" fails. Each list is therefore fetched once, its offset is
        // reset, and the same count is written back. Example: a stored notes count of 7 gives
        // notesUpdateCount 7, and 7 > 7 is false.
        space.spaceUpdateCount = getUsn(spaceId)
        space.notebooksUpdateCount = getNotebookUpdateCount(spaceId)
        space.notesUpdateCount = getNotesUpdateCount(spaceId)
        space.membersUpdateCount = getMemberUpdateCount(spaceId)
        space.tombstoneUpdateCount = getTombstoneUpdateCount(spaceId)
        spaceBean.space.add(space)
        // A new empty list means completion fires as soon as this single guid is added.
        VelviTraSyncer.getInstance().syncSpaces(spaceBean,0,callback, SyncOffsets(),null,ArrayList())
    }

    fun requestSpaceList(callback : SpaceCallback?) {
        val account = ServiceLocator.accountManager().account
        var canRequest: Boolean
        // On each early exit and on a failed request the callback is cast to VelviTraJoinCallback,
        // so on these paths it must be one. A null callback fails the cast.
        if(!account.isReadyToSync()) {
            (callback as VelviTraJoinHelper.VelviTraJoinCallback).onResult(null)
            canRequest = false
        } else if (!CooperationSpaceListFragment.isBannerVisible) {
            (callback as VelviTraJoinHelper.VelviTraJoinCallback).onResult(null)
            canRequest = false
        } else {
            // The network is checked only when the account can sync and the banner is visible.
            // Being offline reports code 1002 to the callback and also stops the request.
            val offline = ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())
            canRequest = true
            val reported: Boolean
            if (offline) {
                (callback as VelviTraJoinHelper.VelviTraJoinCallback).onResult(RetrofitErrors.ApiException("", 1002))
                reported = true
            } else {
                reported = false
            }
            if (reported) {
                canRequest = false
            }
        }
        // When no request is made, the callback has already received its result and nothing is sent.
        if (!canRequest) {
            return
        }
        // The session and the local space guids are paired, so the request body's clientSpaceIds
        // array holds every local guid.
        Observable.zip(sessionObservable, VelviTraHelper().getSpaceGuids()) { session: String, guids: List<String> -> Pair(session, guids) }
                .flatMap({ pair: Pair<String, List<String>> ->
                    val body = JsonObject()
                    val ids = JsonArray()
                    for (id in pair.second) {
                        ids.add(id)
                    }
                    body.add("clientSpaceIds", ids)
                    ApiClient.getInstance().getVelviTraService().velvitraGetSpace(pair.first, body)
                }, false, Int.MAX_VALUE)
                .doOnNext { bean: SpaceBean ->
                    // get remote space list

                    val localSpaces = VelviTraHelper().getAllSpaces().blockingFirst()
                    // Local spaces are read with blockingFirst, which holds the thread delivering
                    // the response until the read finishes. A local space that is inactive while
                    // the remote space with the same guid is active gets restored. Restore errors
                    // become false and are dropped.
                    for (space in localSpaces) {
                        for (spaceProto in bean.space) {
                            if (spaceProto.guid == space.guid) {
                                if (!space.isActive!!) {
                                    if (spaceProto.isActive!!) {
                                        val guid = spaceProto.guid
                                        val restore = VelviTraHelper().restoreSpace(guid)
                                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                .onErrorReturnItem(false)
                                        restore.subscribe()
                                    }
                                }
                            }
                        }
                    }
                    // saveAll is subscribed only after the restore loop has finished, so the loop
                    // compares against local state as it was before the remote list is stored.
                    VelviTraHelper().saveAll(SpaceBean.toVelviTraList(bean)).subscribe()
                    // Creates the shared PayWallManager under a double-checked lock, then updates
                    // its notebook limit from the response's paywall data.
                    if (PayWallManager.instance == null) {
                        synchronized(PayWallManager::class.java) {
                            if (PayWallManager.instance == null) {
                                PayWallManager.instance = PayWallManager()
                            }
                        }
                    }
                    val paywall = PayWallManager.instance!!
                    paywall.updateNotebookLimit(bean.payWalls,bean.notebookLimit)
                }.doOnNext { bean: SpaceBean ->
                    callback?.onSpaceListReceived(bean)

                }.doOnError {
                    (callback as VelviTraJoinHelper.VelviTraJoinCallback).onResult(it)
                }.subscribe({},{},{}, io.reactivex.internal.functions.Functions.emptyConsumer())


    }
}
