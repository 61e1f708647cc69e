package velvitra

import com.evernote.util.ServiceLocator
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
}
