package spacestore

import android.database.sqlite.SQLiteDatabase
import com.evernote.util.ServiceLocator
import io.reactivex.Observable
import spacebody.DeleteSpaceBody

/** Removes a space's local rows (its notes, notebooks and members) from the current account's database. */
class SpaceDeleter {

    private val database: SQLiteDatabase
        get() = ServiceLocator.accountManager().account.getDatabase().writableDatabase

    /** Deletes the rows of space [body]; emits true when done. */
    fun delete(body: DeleteSpaceBody): Observable<Boolean> = Observable.fromCallable {
        val db = database
        val args = arrayOf(body.spaceId)
        db.beginTransaction()
        try {
            db.delete("co_space_note", "space_id=?", args)
            db.delete("co_space_notebook", "space_id=?", args)
            db.delete("co_space_member", "space_id=?", args)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        true
    }
}
