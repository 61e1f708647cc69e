/*
 * Holds shared co-space note logic. The process-wide pendingCopyKeys list keeps both copy
 * consumers from starting the same copy twice. Two Observables run a copy step on the main thread,
 * and the rest of the code updates or deletes rows in the local co_space_note table.
 * copyNoteFromSpace and copyNoteFromSpaceNoCheck each return a stream that emits a single true and
 * runs the copy in doOnNext, so nothing happens until the caller subscribes. archiveNotes and
 * restoreNotes turn an accepted server reply into a local is_active update.
 */
package velvitra

import android.os.AsyncTask
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.util.EntityLockManager
import com.evernote.util.ServiceLocator
import com.obnevio.velvitra.bean.SpaceProto
import io.reactivex.internal.operators.observable.ObservableCreate
import space.SpaceNoteHelper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import android.content.ContentValues
import bus.RxBus
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.VelviTraError
import com.obnevio.velvitra.bean.VelviTraNotesSyncDone

object VelviTraManager {

    /**
     * Each key is a note guid joined with its content hash: guid "n1" and hash "h" give "n1h".
     * Nothing here removes entries. The list is a plain ArrayList that this object and
     * NoteListDuplicateConsumer both read and extend.
     */
    val pendingCopyKeys = ArrayList<String>()

    /**
     * Emits one true and completes; the value only triggers the doOnNext step.
     */
    object TrueEmitter : ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    /**
     * 复制共享空间笔记
     */
    fun copyNoteFromSpace(velvitra: SpaceProto, guid: String, fresh: Boolean): Observable<Boolean> {
        // Both subscription and emission happen on the main thread, so the consumer's database
        // reads and its blockingFirst call run there.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(TrueEmitter)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(DuplicateNoteConsumer(velvitra, fresh, guid))
    }

    /**
     * Same single true emission, used by the unchecked copy stream.
     */
    object TrueEmitterNoCheck : ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }
    /**
     * 复制共享空间笔记, 无需校验
     */
    fun copyNoteFromSpaceNoCheck(velvitra: SpaceProto, guid: String): Observable<Boolean> {
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(TrueEmitterNoCheck)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(DuplicateNoteNoCheckConsumer(velvitra, guid))
    }

    class DuplicateNoteConsumer(private val velvitra: SpaceProto, private val fresh: Boolean, private val guid: String) : Consumer<Boolean> {
        override fun accept(t: Boolean?) {
            val account = ServiceLocator.accountManager().account
            // The owner check runs first; when the current user owns the space, queryNoteState is
            // not called at all. Otherwise queryNoteState always runs, and fresh = true lets the
            // copy proceed whatever the state is.
            if (velvitra.ownerId != account.userId.toString() && (SpaceNoteHelper().queryNoteState(guid).blockingFirst() == 1 || fresh)) {
                val helperSet = account.helperSet
                val contentHash = helperSet.getContentHash(guid)
                if (helperSet.noteExists(guid, helperSet.isLinkedNote(guid))) {
                    var exists = false
                    for (existKey in pendingCopyKeys) {
                        if (existKey == guid + contentHash) {
                            exists = true
                        }
                    }
                    if (!exists) {
                        pendingCopyKeys.add(guid + contentHash)

                        val destGuid = account.accountInfo.defaultNotebookGuid
                        val lockKey = EntityLockManager.getInstance().resolveGuid(account, guid)
                        val srcGuid = helperSet.getSourceGuid(guid, helperSet.isLinkedNote(guid))
                        val targetGuid = helperSet.isLinkedNote(guid)
                        // The copy goes into the account's default notebook and runs on the thread
                        // pool, apart from the main-thread stream.
                        DuplicateNoteAsyncTask(ServiceLocator.visibility().currentActivity, lockKey, srcGuid, targetGuid, destGuid, false, "", "", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                }
            }
        }

    }

    class DuplicateNoteNoCheckConsumer(private val velvitra: SpaceProto, private val guid: String) : Consumer<Boolean> {
        override fun accept(t: Boolean?) {
            val account = ServiceLocator.accountManager().account
            if (velvitra.ownerId != account.userId.toString()) {
                // Each note list that getSpaceNotes emits goes to NoteListDuplicateConsumer. With
                // ON_ERROR_MISSING, an error in that stream is passed to RxJavaPlugins.onError
                // instead of being handled here.
                val v = SpaceNoteHelper().getSpaceNotes(guid)
                v.subscribe(NoteListDuplicateConsumer(account), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            }
        }
    }

    /** Marks [noteIds] archived (inactive) here once the server accepted it in [result]; else fails with its status. */
    fun archiveNotes(result: UpdateDataBean, noteIds: Array<String>): Observable<Boolean> = setNotesActive(result, noteIds, false)

    /** Marks [noteIds] active again here once the server accepted it in [result]; else fails with its status. */
    fun restoreNotes(result: UpdateDataBean, noteIds: Array<String>): Observable<Boolean> = setNotesActive(result, noteIds, true)

    private fun setNotesActive(result: UpdateDataBean, noteIds: Array<String>, active: Boolean): Observable<Boolean> {
        // Any non-zero status fails the stream with the server's message and status, and no rows
        // are touched.
        if (result.commonResponse.status != 0) {
            return Observable.error(VelviTraError.RequestException(result.commonResponse.msg, result.commonResponse.status))
        }
        // The update runs only when the stream is subscribed, on the subscriber's thread. Each
        // guid is updated separately, and a guid with no row changes nothing.
        return Observable.fromCallable {
            val db = ServiceLocator.accountManager().account.getDatabase().writableDatabase
            val values = ContentValues()
            values.put("is_active", if (active) 1 else 0)
            for (guid in noteIds) {
                db.update("co_space_note", values, "guid=?", arrayOf(guid))
            }
            true
        }
    }

    /** Tells the co-space lists that notes changed, so they load them again. */
    fun refreshNotes(noteIds: Array<String>) {
        RxBus.getDefault().post(VelviTraNotesSyncDone())
    }

    /** Drops the co-space notes kept here for notebook [notebookId]. */
    fun clearNotebookCache(notebookId: String) {
        // Deletes rows for this notebook in every space, unlike removeNotes, which also matches
        // space_id.
        ServiceLocator.accountManager().account.getDatabase().writableDatabase
            .delete("co_space_note", "space_notebook_guid=?", arrayOf(notebookId))
    }

    /** Drops the notes kept here for notebook [notebookId] of space [spaceId]. */
    fun removeNotes(spaceId: String, notebookId: String) {
        // Only rows that match both the space and the notebook are deleted.
        ServiceLocator.accountManager().account.getDatabase().writableDatabase
            .delete("co_space_note", "space_id=? AND space_notebook_guid=?", arrayOf(spaceId, notebookId))
    }
}
