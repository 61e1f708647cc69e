package velvitra

import com.evernote.util.ServiceLocator
import io.reactivex.Observable
import model.TrashEntry

/** The notes of a co-space (table co_space_note). */
class VelviTraNoteHelper {

    /** The notes of space [spaceGuid]: the deleted ones when [deleted], else the active ones; as trash rows (type 1). */
    fun queryNotes(spaceGuid: String?, deleted: Boolean): Observable<MutableList<Any?>> =
        queryNotesWhere("space_id", spaceGuid, deleted)

    /** The notes of space notebook [notebookGuid]: the deleted ones when [deleted], else the active ones; as rows of type 1. */
    fun queryNotebookNotes(notebookGuid: String?, deleted: Boolean): Observable<MutableList<Any?>> =
        queryNotesWhere("space_notebook_guid", notebookGuid, deleted)

    /** The notes whose [column] holds [key], active or deleted as [deleted] says, as rows of type 1. */
    private fun queryNotesWhere(column: String, key: String?, deleted: Boolean): Observable<MutableList<Any?>> =
        Observable.fromCallable {
            val notes = ArrayList<Any?>()
            ServiceLocator.accountManager().account.getDatabase().readableDatabase.rawQuery(
                "SELECT guid FROM co_space_note WHERE $column=? AND is_active=?",
                arrayOf(key ?: "", if (deleted) "0" else "1")
            ).use {
                while (it.moveToNext()) {
                    notes.add(TrashEntry().apply { type = 1; guid = it.getString(0) })
                }
            }
            notes
        }
}
