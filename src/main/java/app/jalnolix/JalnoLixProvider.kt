/*
 * Reads a note-link graph from the account's SQLite database and turns the rows into graph command
 * beans. Edge queries read graph_edge directly. Node queries join graph_node and notes against
 * graph_edge through buildNodeQuery and map each row with readNode, which attaches tags from a map
 * built by getTags, so callers that want tagged nodes call getTags first and pass its result in.
 * Every public method runs its query inside runCatching, logs any failure at ERROR and returns
 * what it had gathered so far, or the count reached. Most queries bind a row cap of 100000 as
 * their last argument.
 */
package app.jalnolix

import android.database.Cursor
import android.util.Log
import com.evernote.client.AbstractAccount
import com.evernote.util.StringUtils
import com.google.android.exoplayer2.util.MixedUtils
import com.obnevio.jalnolix.bean.GraphNode
import com.obnevio.jalnolix.command.bean.GraphCommandEdge
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.command.bean.GraphCommandTag
import logging.Logger2
import query.CursorConverter as Converter
import query.QueryBuilder

/**
 * The only state is the account, whose database is fetched again on each call; nothing is cached,
 * so every call reads the current tables.
 */
class JalnoLixProvider(private val account: AbstractAccount) {

    /**
     * Maps the current row of a buildNodeQuery result to a node, so the cursor must carry
     * note_guid, title, notebook_guid and note_tag_ids. note_tag_ids is split on commas and each
     * piece is looked up in tags exactly as split. Ids missing from the map are dropped and a
     * repeated id adds its tag twice: "3,7,3" with a map holding only 3 yields [tag3, tag3]. An
     * empty id string, or a null or empty map, gives an empty tag list.
     */
    private fun readNode(cursor: Cursor, tags:HashMap<String,GraphCommandTag>?): GraphCommandNode {
        val noteGuid = cursor.getString(cursor.getColumnIndex("note_guid"))
        val title = cursor.getString(cursor.getColumnIndex("title"))
        val notebookGuid = cursor.getString(cursor.getColumnIndex("notebook_guid"))
        // internal link url of the note
        val linkUrl = MixedUtils.buildNoteLinkUrl(account,noteGuid)
        val tagIdsString = cursor.getString(cursor.getColumnIndex("note_tag_ids"))
        val nodeTags = ArrayList<GraphCommandTag>()
        if (!tagIdsString.isNullOrEmpty() && !tags.isNullOrEmpty()) {
            val tagIds = tagIdsString.split(",")
            tagIds.forEach {
                val tag = tags[it]
                if (tag != null) {
                    nodeTags.add(tag)
                }
            }
        }
        return GraphCommandNode(noteGuid,title,linkUrl,notebookGuid,nodeTags)
    }

    /**
     * Selects every graph_node row whose note exists in notes and that touches at least one
     * graph_edge row at either end. distinct is needed because a note on several edges would
     * otherwise appear once per edge. extraSQL is placed straight after the join condition with no
     * separating space, so it must start with one, as " where c.edge_Type=?" does. Its
     * placeholders come before the trailing limit, so callers bind their own arguments first and
     * the row cap last.
     */
    private fun buildNodeQuery(extraSQL:String?): String{
        val sql = StringBuffer()
        sql.append("select distinct a.note_guid,")
        sql.append("a.note_tag_ids,")
        sql.append("b.title,")
        sql.append("b.notebook_guid ")
        sql.append("from graph_node as a ")
        sql.append("inner join notes as b ")
        sql.append("on a.note_guid=b.guid ")
        sql.append("inner join graph_edge as c ")
        sql.append("on a.note_guid=c.from_node_resource_id ")
        sql.append("or a.note_guid=c.to_node_resource_id")
        if (!StringUtils.isEmptyText(extraSQL)) {
            sql.append(extraSQL)
        }
        sql.append(" limit ?")
        return sql.toString()
    }

    /**
     * Returns every edge except self-loops, up to the row cap.
     */
    fun getAllEdges(): List<GraphCommandEdge> {
        val edges = ArrayList<GraphCommandEdge>()
        val logger = Logger2.INSTANCE
        // Each level is checked before its message so the string is built only when that level is
        // enabled; the DEBUG line shows the SQL with its ? marks, not the bound values.
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "IGraphDataProvider_Get graph edges!")
        }
        // from<>to drops edges that start and end at the same node; the single ? is the cap bound
        // below.
        val sql = "select * from graph_edge where from_node_resource_id<>to_node_resource_id limit ?"
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "IGraphDataProvider_sql:${sql}")
        }
        runCatching {
            // the last argument is the row limit
            return@runCatching account.getDatabase().readableDatabase.rawQuery(sql, arrayOf("100000"))?.use {
                // Each row becomes one edge. weight is read as a float and edge_Type as an int,
                // and the constructor takes weight before type.
                while (it.moveToNext()) {
                    val fromId =  it.getString(it.getColumnIndex("from_node_resource_id"))
                    val toId = it.getString(it.getColumnIndex("to_node_resource_id"))
                    val edgeType = it.getInt(it.getColumnIndex("edge_Type"))
                    val weight = it.getFloat(it.getColumnIndex("weight"))
                    edges.add(GraphCommandEdge(fromId,toId,weight,edgeType))
                }
            }
        }.onFailure {
            val errorLogger = Logger2.INSTANCE
            if (errorLogger.isLoggable(Log.ERROR, null)) {
                errorLogger.log(Log.ERROR, null, null, "IGraphDataProvider_get graph edge error:${it}")
            }
        }
        return edges
    }

    /**
     * Works like getAllEdges with one more filter; the arguments bind edge_Type first and the row
     * cap second, matching the order of the ? marks.
     */
    fun getEdgesByType(edgeType: Int): List<GraphCommandEdge> {
        val edges = ArrayList<GraphCommandEdge>()
        val logger = Logger2.INSTANCE
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "IGraphDataProvider_Get graph edges!")
        }
        val sql = "select * from graph_edge where from_node_resource_id<>to_node_resource_id and edge_Type=? limit ?"
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "IGraphDataProvider_sql:${sql}")
        }
        runCatching {
            return@runCatching account.getDatabase().readableDatabase.rawQuery(sql, arrayOf(edgeType.toString(),"100000"))?.use {
                while (it.moveToNext()) {
                    val fromId =  it.getString(it.getColumnIndex("from_node_resource_id"))
                    val toId = it.getString(it.getColumnIndex("to_node_resource_id"))
                    val type = it.getInt(it.getColumnIndex("edge_Type"))
                    val weight = it.getFloat(it.getColumnIndex("weight"))
                    edges.add(GraphCommandEdge(fromId,toId,weight,type))
                }
            }
        }.onFailure {
            val errorLogger = Logger2.INSTANCE
            if (errorLogger.isLoggable(Log.ERROR, null)) {
                errorLogger.log(Log.ERROR, null, null, "IGraphDataProvider_get graph edge error:${it}")
            }
        }
        return edges
    }

    /**
     * Returns the edges of one type that touch noteId at either end, excluding self-loops.
     */
    fun getEdgesByNoteAndType(noteId: String,edgeType: Int):List<GraphCommandEdge> {
        val logger = Logger2.INSTANCE
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "IGraphDataProvider_Get graph edges by noteId and edgeType!")
        }
        val sql = "select * from graph_edge where (from_node_resource_id=? or to_node_resource_id=?) and edge_Type=? and from_node_resource_id<>to_node_resource_id limit ?"
        // noteId is bound twice, once for each endpoint test, then the type and the cap, giving
        // four values for the four placeholders.
        val args = arrayOf(noteId,noteId,edgeType.toString(),"100000")
        val edges = ArrayList<GraphCommandEdge>()
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "IGraphDataProvider_sql:${sql}")
        }
        runCatching {
            return@runCatching account.getDatabase().readableDatabase.rawQuery(sql, args)?.use {
                while (it.moveToNext()) {
                    val fromId =  it.getString(it.getColumnIndex("from_node_resource_id"))
                    val toId = it.getString(it.getColumnIndex("to_node_resource_id"))
                    val type = it.getInt(it.getColumnIndex("edge_Type"))
                    val weight = it.getFloat(it.getColumnIndex("weight"))
                    edges.add(GraphCommandEdge(fromId,toId,weight,type))
                }
            }
        }.onFailure {
            val errorLogger = Logger2.INSTANCE
            if (errorLogger.isLoggable(Log.ERROR, null)) {
                errorLogger.log(Log.ERROR, null, null, "IGraphDataProvider_get graph edge error:${it}")
            }
        }
        return edges
    }

    /**
     * Lists the distinct nodes that sit on at least one edge of the given type. Passing getTags()
     * as tags fills each node's tags; null leaves them empty.
     */
    fun getNodesByEdgeType(edgeType: Int, tags:HashMap<String,GraphCommandTag>?): List<GraphCommandNode> {
        val logger = Logger2.INSTANCE
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "IGraphDataProvider_Get GraphNode List note!")
        }
        val nodeList = ArrayList<GraphCommandNode>()
        // The leading space keeps this clause apart from the join condition that buildNodeQuery
        // ends with.
        val sql = buildNodeQuery(" where c.edge_Type=?")
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "IGraphDataProvider_sql:${sql}")
        }
        runCatching {
            // edgeType fills the where placeholder and the cap fills the limit that buildNodeQuery
            // appends after it.
            return@runCatching account.getDatabase().readableDatabase.rawQuery(sql, arrayOf(edgeType.toString(),"100000"))?.use {
                while (it.moveToNext()) {
                    nodeList.add(readNode(it,tags))
                }
            }
        }.onFailure {
            val errorLogger = Logger2.INSTANCE
            if (errorLogger.isLoggable(Log.ERROR, null)) {
                errorLogger.log(Log.ERROR, null, null, "IGraphDataProvider_get graph node list error:${it}")
            }
        }
        return nodeList
    }

    /**
     * Lists every node with at least one edge of any type. Unlike the edge queries there is no
     * from<>to filter, so a node whose only edge loops back to itself is still returned.
     */
    fun getAllNodes(tags:HashMap<String,GraphCommandTag>?): List<GraphCommandNode> {
        val logger = Logger2.INSTANCE
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "IGraphDataProvider_Get GraphNode List note!")
        }
        val nodeList = ArrayList<GraphCommandNode>()
        val sql = buildNodeQuery(null)
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "IGraphDataProvider_sql:${sql}")
        }
        runCatching {
            return@runCatching account.getDatabase().readableDatabase.rawQuery(sql, arrayOf("100000"))?.use {
                while (it.moveToNext()) {
                    nodeList.add(readNode(it,tags))
                }
            }
        }.onFailure {
            val errorLogger = Logger2.INSTANCE
            if (errorLogger.isLoggable(Log.ERROR, null)) {
                errorLogger.log(Log.ERROR, null, null, "IGraphDataProvider_get graph node list error:${it}")
            }
        }
        return nodeList
    }

    /**
     * Returns the notes joined to noteId by an edge of the type bound as "0". The join accepts a
     * note at either end of each matching edge, so noteId's own note, when it is in notes, comes
     * back along with its neighbours. Only guid and title are selected, so these nodes carry a
     * null notebook and an empty tag list.
     */
    fun getLinkedNodes(noteId:String): List<GraphCommandNode> {
        val nodeList = ArrayList<GraphCommandNode>()
        val sql = StringBuffer()
        sql.append("select distinct a.guid,a.title ")
        sql.append("from notes as a ")
        sql.append("inner join graph_edge as b ")
        sql.append("on a.guid=b.from_node_resource_id ")
        sql.append("or a.guid=b.to_node_resource_id ")
        sql.append("where (b.from_node_resource_id=? ")
        sql.append("or b.to_node_resource_id=?) ")
        sql.append("and b.edge_Type=? ")
        sql.append("limit ?")
        val logger = Logger2.INSTANCE
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "IGraphDataProvider_sql:${sql.toString()}")
        }
        runCatching {
            // The order follows the placeholders: noteId for the from test, noteId for the to
            // test, the edge type, then the cap.
            val args = arrayOf(noteId, noteId, "0","100000")
            return@runCatching account.getDatabase().readableDatabase.rawQuery(sql.toString(), args)?.use {
                while (it.moveToNext()) {
                    val guid =  it.getString(it.getColumnIndex("guid"))
                    val title = it.getString(it.getColumnIndex("title"))
                    val linkUrl = MixedUtils.buildNoteLinkUrl(account,guid)
                    nodeList.add(GraphCommandNode(guid,title,linkUrl,null, emptyList<GraphCommandTag>()))
                }
            }
        }.onFailure {
            val errorLogger = Logger2.INSTANCE
            if (errorLogger.isLoggable(Log.ERROR, null)) {
                errorLogger.log(Log.ERROR, null, null, "IGraphDataProvider_get graph node list error:${it}")
            }
        }
        return nodeList
    }

    /**
     * Builds the id-to-tag map that readNode looks ids up in, reading at most the row cap from
     * node_tag. A repeated tag_id overwrites the earlier entry, so the last row read wins.
     */
    fun getTags(): HashMap<String,GraphCommandTag> {
        val tags = HashMap<String,GraphCommandTag>()
        val logger = Logger2.INSTANCE
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "IGraphDataProvider_Get graph tags!")
        }
        val sql = "select * from node_tag limit ?"
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "IGraphDataProvider_sql:${sql}")
        }
        runCatching {
            return@runCatching account.getDatabase().readableDatabase.rawQuery(sql, arrayOf("100000"))?.use {
                while (it.moveToNext()) {
                    val id = it.getString(it.getColumnIndex("tag_id"))
                    val name = it.getString(it.getColumnIndex("tag_name"))
                    tags[id] = GraphCommandTag(id,name)
                }
            }
        }.onFailure {
            val errorLogger = Logger2.INSTANCE
            if (errorLogger.isLoggable(Log.ERROR, null)) {
                errorLogger.log(Log.ERROR, null, null, "IGraphDataProvider_get tags error:${it}")
            }
        }
        return tags
    }

    /**
     * Returns only the sources of incoming edges of any type: rows whose target is noteGuid,
     * excluding self-loops. The left outer join keeps an edge whose source has no notes row, and
     * that node gets a null title. There is no distinct and no limit, so two edges from the same
     * source give two nodes, and every matching row is read.
     */
    fun getLinkedNotes(noteGuid: String): List<GraphNode> {
        val logger = Logger2.INSTANCE
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "IGraphDataProvider_Get Linked note!")
        }
        val nodeList = ArrayList<GraphNode>()
        val sql = "select graph_edge.from_node_resource_id,notes.title from graph_edge left outer join notes on graph_edge.from_node_resource_id=notes.guid where to_node_resource_id=? and graph_edge.from_node_resource_id<>?"
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "IGraphDataProvider_sql:${sql}")
        }
        runCatching {
            return@runCatching account.getDatabase().readableDatabase.rawQuery(sql, arrayOf(noteGuid,noteGuid))?.use {
                while (it.moveToNext()) {
                    val node = GraphNode()
                    node.noteGuid = it.getString(it.getColumnIndex("from_node_resource_id"))
                    node.noteTitle = it.getString(it.getColumnIndex("title"))
                    node.nodeInternalUrl = MixedUtils.buildNoteLinkUrl(account,node.noteGuid)
                    nodeList.add(node)
                }
            }
        }.onFailure {
            val errorLogger = Logger2.INSTANCE
            if (errorLogger.isLoggable(Log.ERROR, null)) {
                errorLogger.log(Log.ERROR, null, null, "IGraphDataProvider_get linked node error:${it}")
            }
        }
        return nodeList
    }


    /**
     * Counts every graph_node row, whether or not it has edges.
     */
    fun getNodeCount():Int {
        val logger = Logger2.INSTANCE
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "IGraphDataProvider_Get node count!")
        }
        val sql = "select count(*) from graph_node"
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "IGraphDataProvider_sql:${sql}")
        }
        var count = 0
        runCatching {
            return@runCatching account.getDatabase().readableDatabase.rawQuery(sql,null)?.use {
                // count(*) always yields one row, so the else branch only logs. count stays 0 in
                // that branch and also when the query throws.
                if (it.moveToFirst()) {
                    count = it.getInt(0)
                } else {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "IGraphDataProvider_get node count move to first ")
                    }
                }
            }
        }.onFailure {
            val errorLogger = Logger2.INSTANCE
            if (errorLogger.isLoggable(Log.ERROR, null)) {
                errorLogger.log(Log.ERROR, null, null, "IGraphDataProvider_get node count error:${it}")
            }
        }
        return count
    }

    /**
     * Adds up the stored note_count column over notebooks whose is_cooperation_space equals 0,
     * instead of counting notes rows. For notebooks holding 4, 0 and 11 it returns 15. An
     * exception part way through leaves the sum of the rows read before it.
     */
    fun getNoteCount():Int {
        val logger = Logger2.INSTANCE
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "IGraphDataProvider_Get note count!")
        }
        var count = 0
        runCatching {
            return@runCatching account.getDatabase().readableDatabase.rawQuery("select note_count from notebooks  where is_cooperation_space = ?",
                arrayOf(0.toString())
            )?.use {
                while (it.moveToNext()) {
                    count += it.getInt(0)
                }
            }
        }.onFailure {
            val errorLogger = Logger2.INSTANCE
            if (errorLogger.isLoggable(Log.ERROR, null)) {
                errorLogger.log(Log.ERROR, null, null, "IGraphDataProvider_get note count error:${it}")
            }
        }
        return count
    }

    /**
     * Counts the notes rows in one notebook whose deleted column is "0", using QueryBuilder in
     * place of a raw cursor. The converted value falls back to 0 through orElse, and an exception
     * leaves count at 0, so a result of 0 can mean either an empty notebook or a failed read.
     */
    fun getNoteCountByNotebook(noteBookId:String):Int {
        val TAG = "IGraphDataProvider_"
        val logger = Logger2.INSTANCE
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "${TAG}Get note count by id !")
        }
        var count = 0
        runCatching {
            count = QueryBuilder.from("notes")
                .columns("count(*)")
                .where("deleted=? AND notebook_guid=?").args("0", noteBookId)
                .query(account.getDatabase().readableDatabase)
                .convert(Converter.INT)
                .orElse(0) as Int
        }.onFailure {
            val errorLogger = Logger2.INSTANCE
            if (errorLogger.isLoggable(Log.ERROR, null)) {
                errorLogger.log(Log.ERROR, null, null, "${TAG}get note count by id error:${it}")
            }
        }
        return count
    }

}
