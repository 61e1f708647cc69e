package velvitra

import android.content.ContentValues
import com.evernote.util.ServiceLocator
import entity.VelviTraNotebook
import io.reactivex.Observable
import model.TrashEntry

/** The notebooks of a co-space (table co_space_notebook). */
class VelviTraNotebookHelper {

    /**
     * The notebooks of space [spaceGuid]: the deleted ones when [deleted], else the active ones; as trash rows
     * (type 0, with the space in spaceUrl and the notebook name in stack).
     */
    fun queryNotebooks(spaceGuid: String?, deleted: Boolean): Observable<MutableList<Any?>> = Observable.fromCallable {
        val notebooks = ArrayList<Any?>()
        ServiceLocator.accountManager().account.getDatabase().readableDatabase.rawQuery(
            "SELECT guid, name FROM co_space_notebook WHERE space_id=? AND is_active=?",
            arrayOf(spaceGuid ?: "", if (deleted) "0" else "1")
        ).use {
            while (it.moveToNext()) {
                notebooks.add(TrashEntry().apply {
                    type = 0
                    guid = it.getString(0)
                    stack = it.getString(1)
                    spaceUrl = spaceGuid
                })
            }
        }
        notebooks
    }

    /** Stores [notebooks] (guid, space and the name when known) as active, keeping the other columns of rows already there; emits true when done. */
    fun saveAll(notebooks: List<VelviTraNotebook>): Observable<Boolean> = Observable.fromCallable {
        val db = ServiceLocator.accountManager().account.getDatabase().writableDatabase
        db.beginTransaction()
        try {
            for (notebook in notebooks) {
                val values = ContentValues()
                values.put("guid", notebook.guid)
                values.put("space_id", notebook.spaceId)
                values.put("is_active", 1)
                if (notebook.name != null) values.put("name", notebook.name)
                if (db.update("co_space_notebook", values, "guid=?", arrayOf(notebook.guid ?: "")) == 0) {
                    db.insert("co_space_notebook", null, values)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        true
    }

    /** Removes [notebook]; emits true when a row went. */
    fun delete(notebook: VelviTraNotebook): Observable<Boolean> = Observable.fromCallable {
        ServiceLocator.accountManager().account.getDatabase().writableDatabase
            .delete("co_space_notebook", "guid=?", arrayOf(notebook.guid ?: "")) > 0
    }
}
