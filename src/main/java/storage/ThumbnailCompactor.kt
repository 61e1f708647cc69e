package storage

import com.evernote.client.AbstractAccount

/** Drops an account's thumbnail rows whose note no longer exists. */
object ThumbnailCompactor {

    @JvmStatic
    fun compact(account: AbstractAccount) {
        val db = account.getDatabase().writableDatabase
        db.execSQL("DELETE FROM note_thumbnails WHERE note_guid NOT IN (SELECT guid FROM notes)")
        db.execSQL("DELETE FROM linked_note_thumbnails WHERE note_guid NOT IN (SELECT guid FROM linked_notes)")
    }
}
