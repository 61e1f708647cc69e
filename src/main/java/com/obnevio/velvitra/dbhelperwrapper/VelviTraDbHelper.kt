package com.obnevio.velvitra.dbhelperwrapper

import com.evernote.util.ServiceLocator
import io.reactivex.Observable
import sharing.ShareRole

/** Reads the co-space side of a note from the current account's database (co_space_note, co_space_member). */
enum class VelviTraDbHelper {
    INSTANCE;

    /** The current user's role (sharing.ShareRole number) in the space holding note [guid]; ROLE_NONE outside any space. */
    fun observeNoteRole(guid: String?): Observable<Int> = Observable.fromCallable {
        val account = ServiceLocator.accountManager().account
        account.getDatabase().readableDatabase.rawQuery(
            "SELECT m.role FROM co_space_note n JOIN co_space_member m ON m.space_id=n.space_id WHERE n.guid=? AND m.user_id=? AND m.is_active=1",
            arrayOf(guid ?: "", account.userId.toString())
        ).use { if (it.moveToFirst()) it.getInt(0) else ShareRole.ROLE_NONE.role }
    }

    /** The number of active members of the space holding note [guid]; 0 outside any space. */
    fun getSharedCount(guid: String?): Observable<Int> = Observable.fromCallable {
        ServiceLocator.accountManager().account.getDatabase().readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM co_space_note n JOIN co_space_member m ON m.space_id=n.space_id WHERE n.guid=? AND m.is_active=1",
            arrayOf(guid ?: "")
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /**
     * Splits the selected notes ([selected]: list position -> note guid) into co-space notes (guid -> space id) and
     * personal notes (position -> guid), emitted once as that pair.
     */
    fun queryNotes(selected: HashMap<Int, String>): Observable<Pair<Map<*, *>, Map<*, *>>> = Observable.fromCallable {
        val db = ServiceLocator.accountManager().account.getDatabase().readableDatabase
        val spaceNotes = HashMap<String, String>()
        val personalNotes = HashMap<Int, String>()
        for ((position, guid) in selected) {
            val spaceId = db.rawQuery("SELECT space_id FROM co_space_note WHERE guid=?", arrayOf(guid))
                .use { if (it.moveToFirst()) it.getString(0) else null }
            if (spaceId.isNullOrEmpty()) personalNotes[position] = guid else spaceNotes[guid] = spaceId
        }
        Pair<Map<*, *>, Map<*, *>>(spaceNotes, personalNotes)
    }

    /** The id of the co-space holding note [guid]; "" outside any space. */
    fun getVelviTraId(guid: String?): Observable<String> = Observable.fromCallable {
        ServiceLocator.accountManager().account.getDatabase().readableDatabase.rawQuery(
            "SELECT space_id FROM co_space_note WHERE guid=?", arrayOf(guid ?: "")
        ).use { if (it.moveToFirst()) it.getString(0) ?: "" else "" }
    }

    /** The notes of [guids] (list position -> note guid) that lie in a co-space: note guid -> space id. */
    fun queryNotes(guids: Map<Int, String>): Observable<Map<String, String>> = Observable.fromCallable {
        val db = ServiceLocator.accountManager().account.getDatabase().readableDatabase
        val result = HashMap<String, String>()
        for (guid in guids.values) {
            db.rawQuery("SELECT space_id FROM co_space_note WHERE guid=?", arrayOf(guid)).use {
                if (it.moveToFirst() && !it.getString(0).isNullOrEmpty()) result[guid] = it.getString(0)
            }
        }
        result
    }
}
