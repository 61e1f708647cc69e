/*
 * Writes and removes rows of the graph_edge table through the account's writable database, doing
 * each batch in one transaction. The filter methods split a change list by incrementType into
 * increment, delete and update sets, so a caller can pass each set to insert or delete. Errors
 * inside a batch are caught and logged. The method then returns false, and the transaction is
 * ended without being marked successful, so none of that batch is kept.
 */
package jalnolix.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.AbstractAccount
import com.obnevio.jalnolix.bean.GraphEdge
import logging.Logger2
import model.enums.ChangeKind

class GraphEdgeProcessor(private val account: AbstractAccount) : GraphWriter<GraphEdge> {

    override fun insert(updates: List<GraphEdge>): Boolean {
        return insertEdges(updates)
    }

    override fun delete(updates: List<GraphEdge>): Boolean {
        // db is declared outside runCatching so the cleanup further down can still end the
        // transaction when a later step throws.
        var db: SQLiteDatabase? = null
        var success = false
        kotlin.runCatching {
            db = account.getDatabase().writableDatabase
            db?.beginTransaction()
            updates.forEach {
                // Rows are matched on the pair of node resource ids only, so every edge between
                // those two nodes is removed, whatever its edge_Type.
                db?.delete(
                    "graph_edge",
                    "from_node_resource_id =? and to_node_resource_id=?",
                    arrayOf(it.fromNodeResourceId, it.toNodeResourceId)
                )
            }
            db?.setTransactionSuccessful()
            // success becomes true only after every delete has run and the transaction has been
            // marked successful.
            success = true
        }.onFailure {
            val logger = Logger2.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "GraphEdgeProcessor_" + "delete graph edge error msg:${it.message}")
            }
        }
        // endTransaction commits only if setTransactionSuccessful ran, and rolls back otherwise.
        // The inTransaction check skips the call when beginTransaction was never reached.
        db?.run {
            if (inTransaction()) {
                endTransaction()
            }
        }
        return success
    }

    /**
     * filter create edges
     */
    fun filterIncrementEdges(edges: List<GraphEdge>): List<GraphEdge> {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "GraphEdgeProcessor_filter create graph edge!")
        }
        // An edge whose incrementType matches none of the three ChangeKind types appears in no
        // filtered list.
        return edges.filter { it.incrementType == ChangeKind.INCREMENT.type }
    }

    /**
     * filter delete edges
     */
    fun filterDeleteEdges(edges: List<GraphEdge>): List<GraphEdge> {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "GraphEdgeProcessor_filter delete graph edge!")
        }
        return edges.filter { it.incrementType == ChangeKind.DELETE.type }
    }

    /**
     * filter update edges
     */
    fun filterUpdateEdges(edges: List<GraphEdge>): List<GraphEdge> {
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "GraphEdgeProcessor_filter update graph edge!")
        }
        return edges.filter { it.incrementType == ChangeKind.UPDATE.type }
    }

    fun insertEdges(updates: List<GraphEdge>): Boolean {
        var success = false
        var db: SQLiteDatabase? = null
        kotlin.runCatching {
            db = account.getDatabase().writableDatabase
            db?.beginTransaction()

            updates.forEach {
                // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique
                // constraint is replaced, so the last duplicate in a batch wins.
                db?.insertWithOnConflict(
                    "graph_edge", null,
                    it.toContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            db?.setTransactionSuccessful()
            success = true
        }.onFailure {
            val logger = Logger2.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "GraphEdgeProcessor_" + "insert graph edge error msg:${it.message}")
            }
        }
        db?.run {
            if (inTransaction()) {
                endTransaction()
            }
        }

        return success
    }

    private fun GraphEdge.toContentValues(): ContentValues {
        return ContentValues().apply {
            put("from_node_resource_id", fromNodeResourceId)
            put("to_node_resource_id", toNodeResourceId)
            // The column name edge_Type is used with this exact casing.
            put("edge_Type", edgeType)
            put("weight", weight)
        }
    }
}
