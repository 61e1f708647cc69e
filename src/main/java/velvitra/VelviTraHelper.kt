package velvitra

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.RequestError
import com.obnevio.velvitra.request.VelviTraSyncer
import entity.VelviTra
import io.reactivex.Observable
import model.SpaceItem

/** Opens a co-space from a message or link: checks that it is still listed for the user, then opens it. */
class VelviTraHelper {

    /** Fetches the space list; VelviTraJoinCallback opens space [guid] when listed and joinable, else shows why not. */
    fun openSpace(guid: String) {
        ProgressDialogHelper.showProgress()
        val join = VelviTraJoinCallback(guid)
        VelviTraSyncer.getInstance().requestSpaceList(object : VelviTraJoinHelper.VelviTraJoinCallback {
            override fun onSpaceListReceived(bean: SpaceBean) = join.onSuccess(bean)
            override fun onResult(error: Throwable?) = join.onFailure(error as? RequestError.ApiError)
        })
    }

    /** Shows why joining failed: the member limit of the space, or that it can't be opened. */
    fun handleJoinError(code: Int) {
        if (code == 11037 || code == 11038) {
            ToastUtils.showLong(R.string.co_space_member_reached_limit_owner)
        } else {
            ToastUtils.showLong(R.string.co_space_cannot_open)
        }
    }

    private val database: SQLiteDatabase
        get() = ServiceLocator.accountManager().account.getDatabase().writableDatabase

    /** The guids of the spaces stored here. */
    fun getSpaceGuids(): Observable<List<String>> = Observable.fromCallable {
        val guids = ArrayList<String>()
        database.rawQuery("SELECT guid FROM co_space", null).use {
            while (it.moveToNext()) {
                guids.add(it.getString(0))
            }
        }
        guids
    }

    /** Every space stored here, active or not. */
    fun getAllSpaces(): Observable<List<VelviTra>> = Observable.fromCallable {
        val spaces = ArrayList<VelviTra>()
        database.rawQuery("SELECT guid, owner_user_id, is_active FROM co_space", null).use {
            while (it.moveToNext()) {
                spaces.add(VelviTra(it.getString(0), it.getString(1), it.getInt(2) != 0))
            }
        }
        spaces
    }

    /** The active spaces with their names and times, each marked whether the current user owns it. */
    fun querySpaces(): Observable<List<SpaceItem>> = Observable.fromCallable {
        val userId = ServiceLocator.accountManager().account.userId.toString()
        val spaces = ArrayList<SpaceItem>()
        database.rawQuery("SELECT owner_user_id, name, create_time, update_time, guid FROM co_space WHERE is_active=1", null).use {
            while (it.moveToNext()) {
                spaces.add(SpaceItem().apply {
                    isOwner = it.getString(0) == userId
                    name = it.getString(1)
                    createTime = it.getLong(2)
                    updateTime = it.getLong(3)
                    guid = it.getString(4)
                })
            }
        }
        spaces
    }

    /** Marks space [guid] active again; emits whether a row changed. */
    fun restoreSpace(guid: String): Observable<Boolean> = Observable.fromCallable {
        val values = ContentValues()
        values.put("is_active", 1)
        database.update("co_space", values, "guid=?", arrayOf(guid)) > 0
    }

    /** Stores [space] (replacing the row with its guid); emits true when stored. */
    fun save(space: VelviTra): Observable<Boolean> = saveAll(listOf(space))

    /** Stores [spaces], each replacing the row with its guid and keeping that row's other columns; emits true when done. */
    fun saveAll(spaces: List<VelviTra>): Observable<Boolean> = Observable.fromCallable {
        val db = database
        db.beginTransaction()
        try {
            for (space in spaces) {
                val values = ContentValues()
                values.put("guid", space.guid)
                values.put("owner_user_id", space.ownerUserId)
                values.put("is_active", if (space.isActive != false) 1 else 0)
                if (space.name != null) values.put("name", space.name)
                if (space.createTime != 0L) values.put("create_time", space.createTime)
                if (space.updateTime != 0L) values.put("update_time", space.updateTime)
                if (db.update("co_space", values, "guid=?", arrayOf(space.guid ?: "")) == 0) {
                    db.insert("co_space", null, values)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        true
    }

    /** Removes [space]; emits true when a row went. */
    fun delete(space: VelviTra): Observable<Boolean> = Observable.fromCallable {
        database.delete("co_space", "guid=?", arrayOf(space.guid ?: "")) > 0
    }

    /** Removes [spaces]; emits true when done. */
    fun deleteAll(spaces: List<VelviTra>): Observable<Boolean> = Observable.fromCallable {
        val db = database
        for (space in spaces) {
            db.delete("co_space", "guid=?", arrayOf(space.guid ?: ""))
        }
        true
    }

    companion object {
        const val loggerTag = "VelviTraHelper"

        @Volatile
        private var instance: VelviTraHelper? = null

        @JvmStatic
        fun getInstance(): VelviTraHelper? = instance

        @JvmStatic
        fun setInstance(helper: VelviTraHelper?) {
            instance = helper
        }
    }
}
