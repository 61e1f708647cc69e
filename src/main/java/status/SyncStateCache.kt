package status

import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount

/** Looks up an account's sync-state rows. */
class SyncStateCache private constructor(private val account: AbstractAccount) {

    /** The row id of [userId] in the user_info table, or -1 without one. */
    fun getRowId(db: SQLiteDatabase, userId: Int): Long =
        db.rawQuery("SELECT rowid FROM user_info WHERE user_id = ?", arrayOf(userId.toString())).use {
            if (it.moveToFirst()) it.getLong(0) else -1L
        }

    companion object {
        @JvmStatic
        fun create(account: AbstractAccount): SyncStateCache = SyncStateCache(account)
    }
}
