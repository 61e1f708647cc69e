/*
 * Writes and removes rows of the graph_node table through the account's writable database, doing
 * each batch in one transaction. The filter methods split a change list by incrementType so a
 * caller can route each part to insert or delete. Errors inside a batch are caught and logged, and
 * the method returns false with the batch rolled back. Tag ids are flattened into a single
 * comma-joined column.
 */
package jalnolix.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount
import com.obnevio.jalnolix.bean.GraphNode
import logging.Logger2
import model.enums.ChangeKind
import java.io.IOException

class GraphNodeProcessor(private val account: AbstractAccount) : GraphWriter<GraphNode> {

    @Throws(IOException::class)
    override fun insert(updates: List<GraphNode>): Boolean {
        return insertNodes(updates)
    }

    @Throws(IOException::class)
    override fun delete(updates: List<GraphNode>): Boolean {
        // The database is fetched before runCatching, so an exception from getDatabase reaches the
        // caller instead of producing false.
        val database = account.getDatabase().writableDatabase
        var success = true
        kotlin.runCatching {
            database.beginTransaction()
            updates.forEach {
                // Deletes every graph_node row with that note_guid.
                database.delete(
                    "graph_node",
                    "note_guid =? ",
                    arrayOf(it.noteGuid)
                )

            }
            database.setTransactionSuccessful()
        }.onSuccess {
            success = true
        }.onFailure {
            success = false
            val logger = Logger2.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "GraphNodeProcessor_" + "update graph Node error msg:${it.message}")
            }
        }
        // endTransaction commits only when setTransactionSuccessful ran before it. The
        // inTransaction check skips the call if beginTransaction itself threw.
        if (database != null && database.inTransaction()) {
            database.endTransaction()
        }
        return success
    }

    /**
     * filter create nodes
     */
    fun filterIncrementNodes(nodes: List<GraphNode>) =
        nodes.filter { it.incrementType == ChangeKind.INCREMENT.type }

    /**
     * filter delete nodes
     */
    fun filterDeleteNodes(nodes: List<GraphNode>) =
        nodes.filter { it.incrementType == ChangeKind.DELETE.type }

    /**
     * filter update nodes
     */
    fun filterUpdateNodes(nodes: List<GraphNode>) =
        nodes.filter { it.incrementType == ChangeKind.UPDATE.type }

    @Throws(IOException::class)
    fun insertNodes(updates: List<GraphNode>): Boolean {

        val database = account.getDatabase().writableDatabase

        var success = false
        kotlin.runCatching {
            database.beginTransaction()
            updates.forEach {
                // With CONFLICT_REPLACE, a node clashing on a unique constraint overwrites the
                // stored row.
                database.insertWithOnConflict(
                    "graph_node", null,
                    it.toContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            database.setTransactionSuccessful()
            success = true
        }.onFailure {
            val logger = Logger2.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "GraphNodeProcessor_" + "insert graph Node error msg:${it.message}")
            }
        }
        if (database != null && database.inTransaction()) {
            database.endTransaction()
        }

        return success
    }

    private fun GraphNode.toContentValues(): ContentValues {
        return ContentValues().apply {
            put("note_guid", noteGuid)
            put("node_type", nodeType)
            // Tag ids are stored as a comma separated list
            val sb = StringBuffer()
            // For tag ids [a, b] the loop builds "a,b,", and the trailing comma is then dropped to
            // give "a,b". A null or empty list stores an empty string.
            nodeTagId?.takeIf { it.isNotEmpty() }?.let { tagIds ->
                tagIds.forEach {
                    sb.append(it)
                    sb.append(",")
                }
                sb.deleteCharAt(sb.length - 1)
            }
            put("note_tag_ids", sb.toString())
        }
    }
}
