/*
 * Reads co-space notes joined to their spaces and to any matching local note, keeps the rows that
 * have no local note, and emits the collected list as the Single's value. Matching rows are
 * appended to the results list supplied by the caller. A query or cursor error is only logged. The
 * emitter still succeeds with whatever rows were gathered before the failure.
 */
package com.obnevio.velvitra.request

import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import model.CoSpaceNote
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

// Collects the co-space notes of spaces owned by other users that have no local note yet.
internal class MissingVelviTraNotesSource(private val owner: VelviTraNoteDownloader, private val
results: ArrayList<CoSpaceNote>) : SingleOnSubscribe<List<CoSpaceNote>> {
    override fun subscribe(emitter: SingleEmitter<List<CoSpaceNote>>) {
        var cursor: Cursor? = null
        try {
            // The LEFT JOIN leaves note_id null when notes has no row with that guid, while the
            // inner JOIN on co_space restricts rows to spaces whose owner_user_id differs from
            // this account's user id.
            cursor = owner.account.databaseHelper.readableDatabase.rawQuery(
                    "SELECT co_space_note.guid AS space_share_note_id , " +
                            "co_space_note.space_id AS space_share_note_space_id , " +
                            "notes.guid AS note_id, notes.usn " +
                            "FROM co_space_note LEFT JOIN notes ON co_space_note.guid=notes.guid " +
                            "JOIN co_space ON co_space_note.space_id=co_space.guid " +
                            "WHERE co_space.owner_user_id!=?;",
                    arrayOf(owner.account.userId.toString()))
            cursor?.run {
                val tag = owner.loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "${owner.TAG}:: fetchMissingVelviTraNotes " +
                            "size $count.")
                }
                while (moveToNext()) {
                    val noteId = getString(getColumnIndex("space_share_note_id"))
                    // A row is kept only when the co-space guid is non-empty and the joined note
                    // guid is null or empty. For example, guid present with note_id null adds a
                    // CoSpaceNote carrying that guid and its space id.
                    if (!TextUtils.isEmpty(noteId) && TextUtils.isEmpty(getString(getColumnIndex
                            ("note_id")))) {
                        results.add(CoSpaceNote(noteId, getString(getColumnIndex
                        ("space_share_note_space_id"))))
                    }
                }
            }
        } catch (e: Exception) {
            val tag = owner.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "${owner.TAG}:: fetchNoteGuidMissingDownload got an " +
                        "exception: $e.")
            }
        } finally {
            // Closing in finally releases the cursor on both the success path and the exception
            // path.
            cursor?.close()
        }
        // Because this call sits outside the try, the Single never signals onError here. It may
        // emit an empty or partly filled list.
        emitter.onSuccess(results)
    }

}
