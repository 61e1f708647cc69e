/*
 * Pulls library material changes from the server one page at a time, starting from the newest
 * local sync time, and merges them into the local store. It then pushes locally changed materials
 * back to the server as separate delete, update and upload chains. A companion-level syncing flag
 * is claimed by getInfo before work is enqueued, and it is released on each failure path and at
 * the end of the push step. SyncEvent posts tell listeners a stage has ended (syncType 0) or that
 * the server answered 401 Unauthorized (syncType 1). Control runs onHandleWork, then pull, then
 * pullResponse in the network callback, then mergeMaterials over convertMaterials, and finally
 * finishSync once a page carries no metadata.
 */
package com.obnevio.library.http

import library.LibraryAccountType as AccountType
import android.content.Intent
import bus.RxBus as RxEventBus
import com.evernote.PreferenceHelper
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.eldaren.R
import com.obnevio.library.MaterialManager
import com.obnevio.library.bean.LibraryDataBean
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import bus.RxBus as AppEventBus
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import material.cache.MaterialRepository
import librarydb.updateMime
import logging.Logger2
import connectivity.UserAgentProvider
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import util.ListUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds no state between runs except showErrorTips; the syncing lock lives in the companion, so it
 * is shared by every instance and every enqueued job.
 */
class LibrarySyncService : EvernoteJobIntentService() {

    /**
     * Sent as the "pageSize" request parameter, so each pull asks the server for at most 50
     * materials.
     */
    private val pageSize = 50L

    /**
     * Builds the Observables that write created or updated server materials into local storage
     * during a merge.
     */
    private val materialConverter = MaterialSaver()

    /**
     * Set per job from the intent and read by the network callbacks and push chains; when false,
     * they show no error toast.
     */
    private var showErrorTips = false

    override fun onHandleWork(intent: Intent) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "[SCAN_PEN] - start execute onHandleWork")
        }
        // Defaults to true when the extra is absent; getInfo enqueues with false, so background
        // pulls started that way stay silent.
        showErrorTips = intent.getBooleanExtra("show_error_tips", true)
        try {
            val db = ServiceLocator.accountManager().account.databaseHelper.readableDatabase
            var lastSyncTime = 0L
            // MAX over an empty table yields NULL, which the cursor reads as 0, so the first sync
            // asks for everything updated after time 0.
            db.rawQuery("SELECT MAX(sync_time) FROM library_data", null)?.use {
                if (it.moveToFirst()) {
                    lastSyncTime = it.getLong(0)
                }
            }
            // An empty afterMaterialId asks for the first page after lastSyncTime.
            LibrarySyncService.pullWithTime(this, lastSyncTime, "")
        } catch (e: Exception) {
            // Any failure here, such as a missing account or database, releases the lock so a
            // later getInfo can start a new sync.
            syncing.compareAndSet(true, false)
            resetSyncing(this)
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "[SCAN_PEN] - catch ex = $e")
            }
        }
    }

    private fun pull(lastSyncTime: Long, afterMaterialId: String) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "[SCAN_PEN] - pull lastSyncTime = $lastSyncTime, afterMaterialId = $afterMaterialId")
        }
        // A missing token is sent as an empty string rather than skipping the request; the
        // server's reply then decides the outcome.
        val token = ServiceLocator.accountManager().account.info().authToken ?: ""
        // On a first run this gives pageSize "50", afterMaterialId "" and afterUpdateTime "0", all
        // as strings.
        val params = mapOf("pageSize" to pageSize.toString(), "afterMaterialId" to afterMaterialId, "afterUpdateTime" to lastSyncTime.toString())
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "[SCAN_PEN] - pull params = $params")
        }
        if (Logger2.isLoggable(4, null)) {
            val accountType = if (ServiceLocator.accountManager().account.info().isBusinessAccount) AccountType.BUSINESS else AccountType.INDIVIDUAL
            Logger2.log(4, null, null, "[SCAN_PEN] - pull account type = ${accountType.id}")
        }
        val isBusiness = ServiceLocator.accountManager().account.info().isBusinessAccount
        // The account type's id is sent as the source argument, so business and individual
        // accounts pull from different sources.
        val source = if (isBusiness) AccountType.BUSINESS.id else AccountType.INDIVIDUAL.id
        // enqueue returns at once and onHandleWork then ends; the rest of the sync happens in
        // these callbacks.
        LibraryServiceProvider.getService().getMaterialMetadatas(
                token,
                source,
                UserAgentProvider.getUserAgent(),
                params
        ).enqueue(object : Callback<ResponseBody?> {
            // Network-level failure: releases the lock, posts a syncType 0 event, and shows a
            // toast only when tips are enabled.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                syncing.compareAndSet(true, false)
                resetSyncing(this@LibrarySyncService)
                if (LibrarySyncService.isShowErrorTips(this@LibrarySyncService)) {
                    ToastUtils.showToast(R.string.library_network_error_tips)
                }
            }

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[SCAN_PEN] - pull response code = ${response.code()}")
                }
                if (!response.isSuccessful) {
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "[SCAN_PEN] - pull response errorBody = ${response.errorBody()?.string()}")
                    }
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "[SCAN_PEN] - pull response message = ${response.message()}")
                    }
                    // The lock is released before branching, so both error kinds below leave the
                    // sync free to be retried.
                    syncing.compareAndSet(true, false)
                    // Only a 401 whose status message is exactly "Unauthorized" takes this path;
                    // it posts syncType 1 on both buses and shows no toast.
                    if (response.code() == 401 && StringUtils.contentEquals(response.message(), "Unauthorized")) {
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(4, null, null, "[SCAN_PEN] - pull reset error syncing lock")
                        }
                        val syncEvent = SyncEvent()
                        syncEvent.syncType = 1
                        AppEventBus.getDefault().post(syncEvent)
                        RxEventBus.getInstance().post(syncEvent)
                    } else {
                        resetSyncing(this@LibrarySyncService)
                        if (LibrarySyncService.isShowErrorTips(this@LibrarySyncService)) {
                            ToastUtils.showToast(R.string.library_network_error_tips)
                        }
                    }
                } else {
                    // A successful HTTP status does not mean usable data; pullResponse still
                    // checks for a null or empty body.
                    LibrarySyncService.pullResponse(this@LibrarySyncService, response.body(), lastSyncTime)
                }
            }
        })
    }

    /**
     * Posts a syncType 0 event on both buses but does not touch the syncing flag; callers that
     * must free the lock clear it themselves first.
     */
    private fun resetSyncing() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "[SCAN_PEN] - pull reset syncing lock")
        }
        val syncEvent = SyncEvent()
        syncEvent.syncType = 0
        AppEventBus.getDefault().post(syncEvent)
        RxEventBus.getInstance().post(syncEvent)
    }

    /**
     * Runs after the last pull page: fixes stored mime values, then starts the push chains for
     * locally changed materials.
     */
    private fun finishSync() {
        var isNeedMigration = false
        try {
            val db = ServiceLocator.accountManager().account.databaseHelper.readableDatabase
            // Rows whose mime is "mp3", "wav" or empty count as needing migration; a failed query
            // leaves isNeedMigration false and skips the update.
            db.rawQuery("SELECT COUNT(*) FROM library_data WHERE mime IN ('mp3', 'wav', '')", null).use {
                if (it.moveToFirst()) {
                    val count = it.getInt(0)
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "wrongMime count = $count")
                    }
                    isNeedMigration = count > 0
                }
            }
        } catch (e: Exception) {
            Logger2.log(6, null, e, null)
        }
        if (isNeedMigration) {
            try {
                val db = ServiceLocator.accountManager().account.databaseHelper.writableDatabase
                // The three updateMime calls share one transaction; it is marked successful only
                // after all three return.
                db.beginTransaction()
                val count1 = db.updateMime("mp3")
                val count2 = db.updateMime("wav")
                val count3 = db.updateMime("")
                val total = count1 + count2 + count3
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "updateMime rowsAffected = $total, rowsAffectedMp3 = $count1, rowsAffectedWav = $count2, rowsAffectedMime = $count3")
                }
                db.setTransactionSuccessful()
                db.endTransaction()
            } catch (e: Exception) {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "updateMime catch ex = $e")
                }
            }
        }
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "[SCAN_PEN] - push started")
        }
        // The whole push runs in a try/finally, so the lock is cleared however this block exits.
        MaterialRepository
                .getDirtyMaterials()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe { materials ->
                    try {
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(4, null, null, "[SCAN_PEN] - push materialList size = ${materials.size}")
                        }
                        // With no local changes, a syncType 0 event is posted; the finally block
                        // still releases the lock.
                        if (ListUtil.isEmpty(materials)) {
                            resetSyncing()
                            return@subscribe
                        }
                        // Sorting once means the delete, update and upload lists below each keep
                        // the comparator's order.
                        val sortedMaterials = materials.sortedWith(MaterialSizeComparator())
                        val deleteMaterials = sortedMaterials.filter {
                            it.operation == Operation.DELETE
                        }
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(4, null, null, "[SCAN_PEN] - push toDeleteList size = ${deleteMaterials.size}")
                        }
                        // Each non-empty list starts its own chain, in the order delete, update,
                        // upload; each chain posts its own syncType 0 event when it runs out.
                        if (!deleteMaterials.isNullOrEmpty()) {
                            val deleteMaterialsArray = ArrayList<Material>()
                            deleteMaterialsArray.addAll(deleteMaterials)
                            pushDelete(this@LibrarySyncService, deleteMaterialsArray)
                        }

                        val updateMaterials = sortedMaterials.filter {
                            it.operation == Operation.UPDATE
                        }
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(4, null, null, "[SCAN_PEN] - push toUpdateList size = ${updateMaterials.size}")
                        }
                        if (!updateMaterials.isNullOrEmpty()) {
                            val updateMaterialsArray = ArrayList<Material>()
                            updateMaterialsArray.addAll(updateMaterials)
                            pushUpdate(this@LibrarySyncService, updateMaterialsArray)
                        }

                        val uploadMaterials = sortedMaterials.filter {
                            it.operation == Operation.CREATE
                        }
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(4, null, null, "[SCAN_PEN] - push toUploadList size = ${uploadMaterials.size}")
                        }
                        if (!uploadMaterials.isNullOrEmpty()) {
                            val uploadMaterialsArray = ArrayList<Material>()
                            uploadMaterialsArray.addAll(uploadMaterials)
                            pushUpload(this@LibrarySyncService, uploadMaterialsArray)
                        }
                    } finally {
                        if (Logger2.isLoggable(4, null)) {
                            Logger2.log(4, null, null, "[SCAN_PEN] - push ended")
                        }
                        // Clears the lock as soon as this block returns, whether or not the
                        // callbacks of the chains started above have run yet.
                        syncing.compareAndSet(true, false)
                    }
                }
    }

    /**
     * Merges at most 10 conversion Observables at a time; the result completes after all of them
     * complete, and any error ends it.
     */
    private fun mergeMaterials(metadatas: ArrayList<Material>): Observable<Boolean> {
        val observable = Observable.merge(object : ArrayList<Observable<Boolean>>() {
            init {
                // The anonymous ArrayList subclass only serves to fill the source list with
                // convertMaterials' output during construction.
                addAll(convertMaterials(this@LibrarySyncService, metadatas))
            }
        }, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
        return observable
    }

    /**
     * Maps each server material to one Observable of its local write; nothing runs until
     * mergeMaterials subscribes.
     */
    private fun convertMaterials(metadatas: ArrayList<Material>): MutableList<Observable<Boolean>> {
        val materialObservables = ArrayList<Observable<Boolean>>()
        for (material in metadatas) {
            // Materials without an id are skipped, so a page made only of such entries yields zero
            // sources and the merge completes at once.
            if (StringUtils.isEmptyText(material.materialId)) {
                continue
            }
            if (translateComplete(material)) {
                // The translate state is set on the object before it is saved or synced, so the
                // stored row carries it.
                material.translateState = 2
            }
            // The material's status is compared with the Operation ids; an unknown status falls
            // through to the same sync used for updates.
            val operation = material.status

            if (operation == Operation.CREATE.id) {
                val create = materialConverter.saveMaterial(material)
                materialObservables.add(create)
            } else if (operation == Operation.UPDATE.id) {
                val update = materialConverter.syncMaterial(material)
                materialObservables.add(update)
            } else if (operation == Operation.DELETE.id) {
                // The delete result counts as success when it is 0 or more, so deleting a row that
                // is already gone still gives true.
                val delete = MaterialRepository.deleteMaterial(material).map { it >= 0 }
                materialObservables.add(delete)
            } else {
                val update = materialConverter.syncMaterial(material)
                materialObservables.add(update)
            }
        }
        return materialObservables
    }

    companion object {
        /**
         * Guards against overlapping syncs; it is set only in getInfo and cleared only with
         * compareAndSet(true, false), so clearing twice is harmless.
         */
        private val syncing = AtomicBoolean(false)

        fun getSyncing(): AtomicBoolean {
            return syncing
        }

        /** The library sync as callers outside the library reach it. */
        val instance get() = this

        /**
         * A voice material [guid] was changed on the server: claims the sync and queues an
         * incremental pull, which brings that material's new info (and any other change) in.
         * Nothing is queued while a sync already runs; that sync pulls it.
         */
        fun getInfo(guid: String?) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "[SCAN_PEN] - getInfo guid = $guid")
            }
            // compareAndSet makes the claim atomic, so of several concurrent callers only the one
            // that flips false to true enqueues work.
            if (syncing.compareAndSet(false, true)) {
                EvernoteJobIntentService.enqueueWork(LibrarySyncService::class.java, Intent().putExtra("show_error_tips", false))
            }
        }

        @JvmStatic
        fun pullWithTime(librarySyncService: LibrarySyncService, lastSyncTime: Long, afterMaterialId: String) {
            librarySyncService.pull(lastSyncTime, afterMaterialId)
        }

        @JvmStatic
        fun resetSyncing(librarySyncService: LibrarySyncService) {
            librarySyncService.resetSyncing()
        }

        @JvmStatic
        fun finishSync(librarySyncService: LibrarySyncService) {
            librarySyncService.finishSync()
        }

        @JvmStatic
        fun convertMaterials(librarySyncService: LibrarySyncService, metadatas: ArrayList<Material>): MutableList<Observable<Boolean>> {
            return librarySyncService.convertMaterials(metadatas)
        }

        @JvmStatic
        fun isShowErrorTips(librarySyncService: LibrarySyncService): Boolean {
            return librarySyncService.showErrorTips
        }

        @JvmStatic
        fun pullResponse(librarySyncService: LibrarySyncService, body: ResponseBody?, lastSyncTime: Long) {
            try {
                // A null body or empty text ends the sync the same way as a network error, but
                // without a toast.
                if (body == null) {
                    syncing.compareAndSet(true, false)
                    librarySyncService.resetSyncing()
                    return
                }
                // string() reads the body in full, so the body can be used only once; the logged
                // and parsed text both come from this value.
                val json = body.string()
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[SCAN_PEN] - pull content = $json")
                }
                if (StringUtils.isEmptyText(json)) {
                    syncing.compareAndSet(true, false)
                    librarySyncService.resetSyncing()
                    return
                }
                // Malformed JSON makes Gson throw; the catch at the end then releases the lock and
                // posts a syncType 0 event.
                val bean = Gson().fromJson(json, LibraryDataBean::class.java)
                val preferences = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
                // The used quota is saved under "MATERIAL_USED_QUOTA" on every successful page;
                // apply writes it in the background.
                preferences.edit().putString("MATERIAL_USED_QUOTA", bean.usedQuota).apply()
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[SCAN_PEN] - pull uploadLimit = ${bean.uploadLimit}, usedQuota = ${bean.usedQuota}, hasMore = ${bean.hasMore}")
                }
                val metadatas = bean.metadatas
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[SCAN_PEN] - pull metadata.size = ${metadatas?.size}")
                }

                if (metadatas != null && !metadatas.isEmpty()) {
                    // After all merges complete, PullContinuation receives the parsed page and
                    // lastSyncTime; on a merge error, ResetSyncFlagOnError supplies the value that
                    // replaces the failed stream.
                    librarySyncService.mergeMaterials(metadatas).doOnComplete(PullContinuation(librarySyncService, bean, metadatas, lastSyncTime)).onErrorReturn(ResetSyncFlagOnError(librarySyncService)).subscribe()
                } else {
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(4, null, null, "[SCAN_PEN] - pull completed")
                    }
                    // The lock stays set here on purpose: finishSync's push block clears it once
                    // its chains have been started.
                    librarySyncService.resetSyncing()
                    librarySyncService.finishSync()
                }
            } catch (e: Exception) {
                // Covers failures in reading the body, in parsing, or in setting up the merge.
                syncing.compareAndSet(true, false)
                librarySyncService.resetSyncing()
            }
        }

        @JvmStatic
        fun pushUpload(librarySyncService: LibrarySyncService, materials: MutableList<Material>) {
            val material = materials.firstOrNull()
            // An empty list means the chain is done, so it posts syncType 0.
            if (material == null) {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[SCAN_PEN] - push upload completed")
                }
                librarySyncService.resetSyncing()
            } else {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[SCAN_PEN] - push upload materialId = ${material.materialId}")
                }
                // The callback is given the whole list and the current material, so it can go on
                // with the remaining ones after this upload.
                MaterialManager.getInstance().uploadMaterial(material, true, librarySyncService.showErrorTips, UploadMaterialCallback(librarySyncService, materials, material))
            }
        }

        @JvmStatic
        fun pushUpdate(librarySyncService: LibrarySyncService, materials: MutableList<Material>) {
            val material = materials.firstOrNull()
            if (material == null) {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[SCAN_PEN] - push update completed")
                }
                librarySyncService.resetSyncing()
            } else {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[SCAN_PEN] - push update materialId = ${material.materialId}")
                }
                MaterialManager.getInstance()
                MaterialApiClient.uploadMaterial(material, true, librarySyncService.showErrorTips, UpdateMaterialCallback(librarySyncService, materials, material))
            }
        }

        /**
         * The next three drop the material just handled, the list's first, and go on with the
         * rest.
         */
        @JvmStatic
        fun uploadNext(librarySyncService: LibrarySyncService, materials: List<Material>) {
            // drop(1) returns a new list; for example [a, b, c] continues as [b, c], and [a]
            // continues as [], which ends the chain.
            pushUpload(librarySyncService, materials.drop(1).toMutableList())
        }

        @JvmStatic
        fun updateNext(librarySyncService: LibrarySyncService, materials: List<Material>) {
            pushUpdate(librarySyncService, materials.drop(1).toMutableList())
        }

        @JvmStatic
        fun removeFromList(librarySyncService: LibrarySyncService, materials: List<Material>) {
            pushDelete(librarySyncService, materials.drop(1).toMutableList())
        }

        @JvmStatic
        fun pushDelete(librarySyncService: LibrarySyncService, materials: MutableList<Material>) {
            val material = materials.firstOrNull()
            if (material == null) {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[SCAN_PEN] - push delete completed")
                }
                librarySyncService.resetSyncing()
            } else {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "[SCAN_PEN] - push delete materialId = ${material.materialId}")
                }
                MaterialManager.getInstance()
                // DeleteMaterialCallback gets the list and the current material, so it can move on
                // to the next one through removeFromList.
                MaterialApiClient.deleteMaterial(material, DeleteMaterialCallback(librarySyncService, materials, material))
            }
        }
    }
}
