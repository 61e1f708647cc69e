/*
 * Writes NodeTag records into the node_tag table, using one transaction for the whole batch. It
 * returns true only when every row is written. On any error it logs the error, ends the
 * transaction without marking it successful, and returns false, so the batch is not kept.
 */
package jalnolix.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount
import com.obnevio.jalnolix.bean.NodeTag
import logging.Logger2

class NodeTagProcessor(private val account: AbstractAccount) {
    fun insertNodeTags(updates: List<NodeTag>): Boolean {
        var db: SQLiteDatabase? = null
        var success = false
        kotlin.runCatching {
            db = account.getDatabase().writableDatabase
            db?.beginTransaction()

            updates.forEach {
                // With CONFLICT_REPLACE, a tag that clashes on a unique constraint replaces the
                // stored row, so re-sending a tag overwrites its name.
                db?.insertWithOnConflict(
                    "node_tag", null,
                    ContentValues().apply {
                        put("tag_id", it.tagId)
                        put("tag_name", it.tagName)
                    },
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            db?.setTransactionSuccessful()
            success = true
        }.onFailure {
            val logger = Logger2.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "TagNodeProcessor_" + "insert Node tag error msg:${it.message}")
            }
        }
        // The inTransaction check runs endTransaction only if beginTransaction ran. That call
        // commits after setTransactionSuccessful and rolls back otherwise.
        db?.run {
            if (inTransaction()) {
                endTransaction()
            }
        }
        return success
    }
}
