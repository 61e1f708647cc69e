package velvitra

import android.os.AsyncTask
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.util.EntityLockManager
import com.evernote.util.Global
import com.obnevio.velvitra.bean.SpaceProto
import io.reactivex.internal.operators.observable.i_2
import space.SpaceNoteHelper
import vo.t_2
import vo.u_2
import vo.v_2
import zo.f_2

object VelviTraManager {

    /**
     * Each key is the note guid followed by its content hash. A key is added before its copy task
     * starts, and nothing here removes keys. So the same guid and content start at most one copy
     * while this object lives.
     */
    val pendingCopyKeys = ArrayList<String>()

    /**
     * Emits one true and completes. The consumer ignores the value and only uses the call as a
     * trigger.
     */
    object TrueEmitter : v_2<Boolean> {
        override fun subscribe(emitter: u_2<Boolean>) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    /**
     * 复制共享空间笔记
     */
    fun copyNoteFromSpace(velvitra: SpaceProto, guid: String, fresh: Boolean): t_2<Boolean> {
        // The copy work runs in DuplicateNoteConsumer when the single value arrives.
        return fp.a_2.k(i_2(TrueEmitter)).h0(xo.a_2.b()).z0(xo.a_2.b())
                .G(DuplicateNoteConsumer(velvitra, fresh, guid))
    }

    object TrueEmitterNoCheck : v_2<Boolean> {
        override fun subscribe(emitter: u_2<Boolean>) {
            emitter.onNext(true)
            emitter.onComplete()
        }
    }
    /**
     * 复制共享空间笔记, 无需校验
     */
    fun copyNoteFromSpaceNoCheck(velvitra: SpaceProto, guid: String): t_2<Boolean> {
        return fp.a_2.k(i_2(TrueEmitterNoCheck)).h0(xo.a_2.b()).z0(xo.a_2.b())
                .G(DuplicateNoteNoCheckConsumer(velvitra, guid))
    }

    class DuplicateNoteConsumer(private val velvitra: SpaceProto, private val fresh: Boolean, private val guid: String) : f_2<Boolean> {
        override fun accept(t: Boolean?) {
            val account = Global.accountManager().account
            // Copies only when the current user does not own the space, and either the note state
            // is 1 or fresh is true.
            if (velvitra.ownerId != account.userId.toString() && (SpaceNoteHelper().queryNoteState(guid).f() == 1 || fresh)) {
                val helperSet = account.helperSet
                val contentHash = helperSet.getContentHash(guid)
                // No copy unless the helper set reports the note exists for its target guid.
                if (helperSet.noteExists(guid, helperSet.getTargetGuid(guid))) {
                    var exists = false
                    for (existKey in pendingCopyKeys) {
                        if (existKey == guid + contentHash) {
                            exists = true
                        }
                    }
                    if (!exists) {
                        pendingCopyKeys.add(guid + contentHash)

                        val destGuid = account.accountInfo.destGuid
                        val lockKey = EntityLockManager.getInstance().getLockKey(account, guid)
                        val srcGuid = helperSet.getSourceGuid(guid, helperSet.getTargetGuid(guid))
                        val targetGuid = helperSet.getTargetGuid(guid)
                        // Runs on the shared thread pool, so copies of different notes can
                        // overlap.
                        DuplicateNoteAsyncTask(Global.visibility().currentActivity, lockKey, srcGuid, targetGuid, destGuid, false, "", "", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                }
            }
        }

    }

    /**
     * Checks only ownership, with no note-state or fresh check. Every note returned by
     * getSpaceNotes goes to NoteListDuplicateConsumer.
     */
    class DuplicateNoteNoCheckConsumer(private val velvitra: SpaceProto, private val guid: String) : f_2<Boolean> {
        override fun accept(t: Boolean?) {
            val account = Global.accountManager().account
            if (velvitra.ownerId != account.userId.toString()) {
                val v = SpaceNoteHelper().getSpaceNotes(guid)
                v.x0(NoteListDuplicateConsumer(account), bp.a_2.e, bp.a_2.c, bp.a_2.e())
            }
        }
    }

}
