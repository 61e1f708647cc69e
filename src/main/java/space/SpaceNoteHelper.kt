package space

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.ServiceLocator
import entity.NoteEntity
import io.reactivex.Observable
import model.CoSpaceNote
import spacenote.SpaceNoteRow
import spacenote.SpaceNoteParams

/**
 * The current account's co-space notes (table co_space_note: guid, space_notebook_guid, space_id,
 * has_outer_user, outer_user_count, is_active) and the user's role in their spaces (co_space_member).
 * Each call reads or writes the database when subscribed.
 */
open class SpaceNoteHelper {

    private val database: SQLiteDatabase
        get() = ServiceLocator.accountManager().account.getDatabase().writableDatabase

    /** Whether note [guid] belongs to a co-space. */
    fun isSpaceNote(guid: String?): Observable<Boolean> = Observable.fromCallable {
        database.rawQuery("SELECT 1 FROM co_space_note WHERE guid=? LIMIT 1", arrayOf(guid ?: "")).use { it.moveToFirst() }
    }

    /** Whether note [guid] is an active note of a co-space. */
    fun isNoteAccessible(guid: String?): Observable<Boolean> = Observable.fromCallable {
        database.rawQuery("SELECT 1 FROM co_space_note WHERE guid=? AND is_active=1 LIMIT 1", arrayOf(guid ?: ""))
            .use { it.moveToFirst() }
    }

    /** The space of note [guid]; nothing when it is in none. */
    fun getSpaceId(guid: String?): Observable<String> = Observable.defer {
        val spaceId = database.rawQuery("SELECT space_id FROM co_space_note WHERE guid=?", arrayOf(guid ?: ""))
            .use { if (it.moveToFirst()) it.getString(0) else null }
        if (spaceId == null) Observable.empty() else Observable.just(spaceId)
    }

    /** The role of user [userId] in the space of note [guid], with that space; -1 and null when none. */
    fun getNotePrivilege(guid: String?, userId: String): Observable<Pair<Int, String?>> = Observable.fromCallable {
        database.rawQuery(
            "SELECT m.role, n.space_id FROM co_space_note n JOIN co_space_member m ON m.space_id=n.space_id " +
                "WHERE n.guid=? AND m.user_id=? AND m.is_active=1",
            arrayOf(guid ?: "", userId)
        ).use { if (it.moveToFirst()) Pair(it.getInt(0), it.getString(1)) else Pair(-1, null) }
    }

    /**
     * Stores [notes] (guid and space, and their notebook and active state when known), keeping the other columns of
     * rows already there; a new row without a known state is active. Emits true when done.
     */
    fun saveAll(notes: List<CoSpaceNote>): Observable<Boolean> = Observable.fromCallable {
        val db = database
        db.beginTransaction()
        try {
            for (note in notes) {
                val values = ContentValues()
                values.put("guid", note.guid)
                values.put("space_id", note.spaceId)
                if (note.notebookGuid != null) values.put("space_notebook_guid", note.notebookGuid)
                if (note.isActive != null) values.put("is_active", if (note.isActive) 1 else 0)
                if (db.update("co_space_note", values, "guid=?", arrayOf(note.guid)) == 0) {
                    if (note.isActive == null) values.put("is_active", 1)
                    db.insert("co_space_note", null, values)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        true
    }

    /** Removes [note] from its space's notes; emits true when a row went. */
    fun delete(note: CoSpaceNote): Observable<Boolean> = Observable.fromCallable {
        database.delete("co_space_note", "guid=? AND space_id=?", arrayOf(note.guid ?: "", note.spaceId ?: "")) > 0
    }

    /** Stores the co-space note [row] (replacing a row with its guid); emits true when stored. */
    fun insert(row: SpaceNoteRow): Observable<Boolean> = Observable.fromCallable {
        val values = ContentValues()
        values.put("guid", row.guid)
        values.put("space_notebook_guid", row.spaceNotebookGuid)
        values.put("space_id", row.spaceId)
        values.put("has_outer_user", if (row.hasOuterUser) 1 else 0)
        values.put("outer_user_count", row.outerUserCount)
        values.put("is_active", if (row.isActive) 1 else 0)
        database.insertWithOnConflict("co_space_note", null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0
    }

    /**
     * Puts note [SpaceNoteParams.guid] (a new note made from [SpaceNoteParams.sourceGuid]) into the space of
     * the source note, in notebook [SpaceNoteParams.spaceNotebookGuid]; emits false when the source is in no space.
     */
    fun updateSpaceNote(params: SpaceNoteParams): Observable<Boolean> = Observable.fromCallable {
        val db = database
        val spaceId = db.rawQuery("SELECT space_id FROM co_space_note WHERE guid=?", arrayOf(params.sourceGuid ?: ""))
            .use { if (it.moveToFirst()) it.getString(0) else null }
        if (spaceId == null) {
            false
        } else {
            val values = ContentValues()
            values.put("guid", params.guid)
            values.put("space_notebook_guid", params.spaceNotebookGuid)
            values.put("space_id", spaceId)
            values.put("has_outer_user", if (params.hasOuterUser) 1 else 0)
            values.put("outer_user_count", params.outerUserCount)
            values.put("is_active", if (params.isActive) 1 else 0)
            db.insertWithOnConflict("co_space_note", null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0
        }
    }

    /** The space of note [guid], or "" when it is in none (always emits once). */
    fun fetchNoteInfo(guid: String?): Observable<String> = Observable.fromCallable {
        database.rawQuery("SELECT space_id FROM co_space_note WHERE guid=?", arrayOf(guid ?: ""))
            .use { if (it.moveToFirst()) it.getString(0) ?: "" else "" }
    }

    /** How many outside users note [guid] is shared with; -1 when the note is not known here. */
    fun getLinkedNoteCount(guid: String?): Observable<Int> = Observable.fromCallable {
        database.rawQuery("SELECT outer_user_count FROM co_space_note WHERE guid=?", arrayOf(guid ?: ""))
            .use { if (it.moveToFirst()) it.getInt(0) else -1 }
    }

    /** Drops the local notes of the spaces [spaceIds] (spaces the server no longer has); emits true when done. */
    fun checkSpaces(spaceIds: List<String>): Observable<Boolean> = Observable.fromCallable {
        val db = database
        db.beginTransaction()
        try {
            for (spaceId in spaceIds) {
                db.delete("co_space_note", "space_id=?", arrayOf(spaceId))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        true
    }

    /** The is_active state of note [guid] (1 active, 0 not); -1 when it is in no space. */
    fun queryNoteState(guid: String?): Observable<Int> = Observable.fromCallable {
        database.rawQuery("SELECT is_active FROM co_space_note WHERE guid=?", arrayOf(guid ?: ""))
            .use { if (it.moveToFirst()) it.getInt(0) else -1 }
    }

    /** The notes of space notebook [notebookGuid]. */
    fun getSpaceNotes(notebookGuid: String?): Observable<List<NoteEntity>> = Observable.fromCallable {
        val notes = ArrayList<NoteEntity>()
        database.rawQuery("SELECT guid FROM co_space_note WHERE space_notebook_guid=?", arrayOf(notebookGuid ?: ""))
            .use { while (it.moveToNext()) notes.add(NoteEntity(it.getString(0))) }
        notes
    }
}
