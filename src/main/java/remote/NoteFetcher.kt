package remote

import com.evernote.client.AbstractAccount
import com.evernote.client.SyncService
import tiers.ConflictInfo

/**
 * Gets the server copy of one note, blocking the calling thread: the account is synced now and the
 * note's row read back (its usn and content hash as the server has them). Not for the UI thread.
 */
class NoteFetcher private constructor() {

    /** Throws when the sync fails or the note is in neither the notes nor the linked notes table. */
    @Throws(Exception::class)
    fun fetchNote(account: AbstractAccount, guid: String?): ConflictInfo {
        SyncService.forceRefresh(account)
        return readNote(account, "notes", guid) ?: readNote(account, "linked_notes", guid)
            ?: throw IllegalStateException("note not found: $guid")
    }

    private fun readNote(account: AbstractAccount, table: String, guid: String?): ConflictInfo? =
        account.getDatabase().readableDatabase.query(table, null, "guid=?", arrayOf(guid), null, null, null).use {
            if (it.moveToFirst()) SyncService.noteFromCursor(account, it, false) else null
        }

    companion object {
        private val INSTANCE = NoteFetcher()

        @JvmStatic
        fun getInstance(): NoteFetcher = INSTANCE
    }
}
