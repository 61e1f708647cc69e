package sharing

import com.evernote.util.ServiceLocator
import io.reactivex.Maybe

/** The people a single note is shared with (table shared_notes). */
class NoteShareRepository {

    /** How many recipients note [noteGuid] is shared with. */
    fun getShareCount(noteGuid: String?): Maybe<Int> = Maybe.fromCallable {
        ServiceLocator.accountManager().account.getDatabase().readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM shared_notes WHERE note_guid=?",
            arrayOf(noteGuid ?: "")
        ).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }
}
