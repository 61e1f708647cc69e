/*
 * Implements CollectionCommentDao against a RoomDatabase, binding SolviraComment fields into SQL
 * placeholders on writes and rebuilding SolviraComment objects from cursors on reads. Entity
 * writes go through three adapters, and the state change goes through a shared compiled statement.
 * Each write runs in its own transaction, so an exception before setTransactionSuccessful makes
 * endTransaction roll it back. Fixed-SQL reads borrow a pooled RoomSQLiteQuery, bind the argument
 * and walk the cursor, then close the cursor and release the query in finally. Tags travel as one
 * string through SolviraTagRecordListConverter, and states travel as integers mapped back by
 * SolviraKindConverter.
 */
package app.collection.db

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.evernote.android.room.entity.SolviraComment
import com.evernote.android.room.entity.SolviraTagRecord
import com.evernote.android.room.types.CommentState
import converters.SolviraKindConverter
import converters.SolviraTagRecordListConverter

/**
 * Each adapter and shared statement below is built once per DAO and bound to this database. Every
 * method runs synchronously on the calling thread and calls assertNotSuspendingTransaction before
 * it queries or writes.
 */
class CollectionCommentDaoImpl(private val database: RoomDatabase) : CollectionCommentDao {

    /**
     * Writes through INSERT OR REPLACE, so a comment that clashes with a stored row on a unique or
     * primary key replaces that row instead of failing. Both insertEntity and insertAll use it.
     */
    private val insertionAdapter =
        object : EntityInsertionAdapter<SolviraComment>(database) {
            public override fun createQuery(): String {
                return "INSERT OR REPLACE INTO `collection_comment` (`guid`,`solvira_guid`," +
                        "`state`,`update_time`,`comment_create_time`,`serialize_selection`," +
                        "`selection`,`tags`,`itemTitle`) VALUES (?,?,?,?,?,?,?,?,?)"
            }

            // Placeholder numbers follow the column list in createQuery, from 1 for guid through 9
            // for itemTitle, so adding a column means changing the SQL and this method together.
            // Absent nullable strings are bound as NULL.
            public override fun bind(statement: SupportSQLiteStatement, value: SolviraComment) {
                if (value.guid == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindString(1, value.guid)
                }
                if (value.solviraGuid == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindString(2, value.solviraGuid)
                }
                // The state is asserted non-null. A comment without one throws
                // NullPointerException, the transaction is never marked successful and nothing is
                // stored. The enum's value goes into the column as an integer.
                statement.bindLong(3, value.state!!.value.toLong())
                statement.bindLong(4, value.updateTime)
                statement.bindLong(5, value.createTime)
                if (value.serializeSelection == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindString(6, value.serializeSelection)
                }
                if (value.selection == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindString(7, value.selection)
                }
                // The tag list is stored as one string built by the converter. If the converter
                // yields null the column is NULL, and reads turn the string back into a list with
                // toTagRecords.
                val _tmp: String? = SolviraTagRecordListConverter.fromTagRecords(value.tags)
                if (_tmp == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindString(8, _tmp)
                }
                if (value.itemTitle == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindString(9, value.itemTitle)
                }
            }
        }

    /**
     * Matches rows by guid alone, so the other fields of the passed comment do not matter. A null
     * guid binds NULL, which = never matches, so that comment deletes nothing.
     */
    private val deletionAdapter = object : EntityDeletionOrUpdateAdapter<SolviraComment>(database) {
        public override fun createQuery(): String =
            "DELETE FROM `collection_comment` WHERE `guid` = ?"

        public override fun bind(statement: SupportSQLiteStatement, value: SolviraComment) {
            if (value.guid == null) {
                statement.bindNull(1)
            } else {
                statement.bindString(1, value.guid)
            }
        }
    }

    /**
     * Rewrites all nine columns of the row found by guid. With OR REPLACE, if the new values clash
     * with a different row on a unique key, SQLite deletes that row rather than failing the
     * update.
     */
    private val updateAdapter = object : EntityDeletionOrUpdateAdapter<SolviraComment>(database) {
        public override fun createQuery(): String {
            return "UPDATE OR REPLACE `collection_comment` SET `guid` = ?,`solvira_guid` = ?,`state` = ?,`update_time` = ?,`comment_create_time` = ?,`serialize_selection` = ?,`selection` = ?,`tags` = ?,`itemTitle` = ? WHERE `guid` = ?"
        }

        // Placeholders 1 to 9 repeat the insertion binding, and placeholder 10 is the guid again
        // for the WHERE clause. Example: a comment with guid c1 binds c1 as both the new guid and
        // the matched guid, so its key stays the same.
        public override fun bind(statement: SupportSQLiteStatement, value: SolviraComment) {
            if (value.guid == null) {
                statement.bindNull(1)
            } else {
                statement.bindString(1, value.guid)
            }
            if (value.solviraGuid == null) {
                statement.bindNull(2)
            } else {
                statement.bindString(2, value.solviraGuid)
            }
            // Same rule as insertion: a null state throws before the update runs.
            statement.bindLong(3, value.state!!.value.toLong())
            statement.bindLong(4, value.updateTime)
            statement.bindLong(5, value.createTime)
            if (value.serializeSelection == null) {
                statement.bindNull(6)
            } else {
                statement.bindString(6, value.serializeSelection)
            }
            if (value.selection == null) {
                statement.bindNull(7)
            } else {
                statement.bindString(7, value.selection)
            }
            val _tmp: String? = SolviraTagRecordListConverter.fromTagRecords(value.tags)
            if (_tmp == null) {
                statement.bindNull(8)
            } else {
                statement.bindString(8, _tmp)
            }
            if (value.itemTitle == null) {
                statement.bindNull(9)
            } else {
                statement.bindString(9, value.itemTitle)
            }
            // A null guid here matches no row, so the update changes nothing and reports no error.
            if (value.guid == null) {
                statement.bindNull(10)
            } else {
                statement.bindString(10, value.guid)
            }
        }
    }

    private val __preparedStmtOfDeleteBySolviraGuid =
        object : SharedSQLiteStatement(database) {
            public override fun createQuery(): String {
                val _query: String = "delete from collection_comment where `solvira_guid` = ?"
                return _query
            }
        }

    /**
     * Backs updateStateByGuid. acquire lends out the cached compiled statement, and release must
     * follow each use so the next call can reuse it.
     */
    private val __preparedStmtOfUpdateStateByGuid: SharedSQLiteStatement =
        object : SharedSQLiteStatement(database) {
            public override fun createQuery(): String {
                val _query: String = "update collection_comment set `state` = ? where `guid`= ?"
                return _query
            }
        }

    // Nullable columns missing from the cursor fall back to null or 0; the entity's non-null
    // columns (guid, solvira_guid, state, selection, itemTitle) must be in the projection.
    private fun __entityCursorConverter_SolviraComment(cursor: Cursor): SolviraComment {
        // Indices are looked up by name for every row this converts, so a raw query may select
        // columns in any order. getColumnIndex returns -1 for a column the cursor lacks.
        val _cursorIndexOfGuid: Int = cursor.getColumnIndex("guid")
        val _cursorIndexOfSolviraGuid: Int = cursor.getColumnIndex("solvira_guid")
        val _cursorIndexOfState: Int = cursor.getColumnIndex("state")
        val _cursorIndexOfUpdateTime: Int = cursor.getColumnIndex("update_time")
        val _cursorIndexOfCreateTime: Int = cursor.getColumnIndex("comment_create_time")
        val _cursorIndexOfSerializeSelection: Int = cursor.getColumnIndex("serialize_selection")
        val _cursorIndexOfSelection: Int = cursor.getColumnIndex("selection")
        val _cursorIndexOfTags: Int = cursor.getColumnIndex("tags")
        val _cursorIndexOfItemTitle: Int = cursor.getColumnIndex("itemTitle")
        val _tmpGuid: String?
        if (_cursorIndexOfGuid == -1) {
            _tmpGuid = null
        } else {
            if (cursor.isNull(_cursorIndexOfGuid)) {
                _tmpGuid = null
            } else {
                _tmpGuid = cursor.getString(_cursorIndexOfGuid)
            }
        }
        val _tmpSolviraGuid: String?
        if (_cursorIndexOfSolviraGuid == -1) {
            _tmpSolviraGuid = null
        } else {
            if (cursor.isNull(_cursorIndexOfSolviraGuid)) {
                _tmpSolviraGuid = null
            } else {
                _tmpSolviraGuid = cursor.getString(_cursorIndexOfSolviraGuid)
            }
        }
        val _tmpState: CommentState?
        if (_cursorIndexOfState == -1) {
            _tmpState = null
        } else {
            // Unlike the text columns, state is read with no isNull check and then mapped to
            // CommentState by SolviraKindConverter.
            val _tmp: Int = cursor.getInt(_cursorIndexOfState)
            _tmpState = SolviraKindConverter.fromInt(_tmp)
        }
        var _tmpUpdateTime: Long = 0
        if (_cursorIndexOfUpdateTime != -1) {
            _tmpUpdateTime = cursor.getLong(_cursorIndexOfUpdateTime)
        }
        var _tmpCreateTime: Long = 0
        if (_cursorIndexOfCreateTime != -1) {
            _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime)
        }
        val _tmpSerializeSelection: String?
        if (_cursorIndexOfSerializeSelection == -1) {
            _tmpSerializeSelection = null
        } else {
            if (cursor.isNull(_cursorIndexOfSerializeSelection)) {
                _tmpSerializeSelection = null
            } else {
                _tmpSerializeSelection = cursor.getString(_cursorIndexOfSerializeSelection)
            }
        }
        val _tmpSelection: String?
        if (_cursorIndexOfSelection == -1) {
            _tmpSelection = null
        } else {
            if (cursor.isNull(_cursorIndexOfSelection)) {
                _tmpSelection = null
            } else {
                _tmpSelection = cursor.getString(_cursorIndexOfSelection)
            }
        }
        val _tmpTags: ArrayList<SolviraTagRecord>?
        val _tmp_1: String?
        if (_cursorIndexOfTags == -1) {
            _tmpTags = null
        } else {
            if (cursor.isNull(_cursorIndexOfTags)) {
                _tmp_1 = null
            } else {
                _tmp_1 = cursor.getString(_cursorIndexOfTags)
            }
            _tmpTags = SolviraTagRecordListConverter.toTagRecords(_tmp_1)
        }
        val _tmpItemTitle: String?
        if (_cursorIndexOfItemTitle == -1) {
            _tmpItemTitle = null
        } else {
            if (cursor.isNull(_cursorIndexOfItemTitle)) {
                _tmpItemTitle = null
            } else {
                _tmpItemTitle = cursor.getString(_cursorIndexOfItemTitle)
            }
        }
        // A NULL cell in guid, solvira_guid, selection or itemTitle also trips the !! assertions,
        // throwing NullPointerException and ending the whole rawQuery call.
        val _result =
            SolviraComment(
                _tmpGuid!!,
                _tmpSolviraGuid!!,
                _tmpState!!,
                _tmpUpdateTime,
                _tmpCreateTime,
                _tmpSerializeSelection,
                _tmpSelection!!,
                _tmpTags,
                _tmpItemTitle!!
            )
        return _result
    }

    /**
     * Deletes all given comments in one transaction, so if any delete throws, endTransaction rolls
     * back those already removed. An empty vararg opens and commits an empty transaction.
     */
    override fun deleteEntities(vararg entity: SolviraComment) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            deletionAdapter.handleMultiple(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Changes only the state column of the row with this guid; update_time and all other fields
     * keep their values. Example: updateStateByGuid("c1", 0) keeps the row but hides it from
     * findBySolviraGuid, countBySolviraGuid and findSolviraGuids, which all filter on state != 0.
     */
    override fun updateStateByGuid(solviraCommentGuid: String?, state: Int) {
        database.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateStateByGuid.acquire()
        var _argIndex: Int = 1
        // The state goes to placeholder 1 and the guid to placeholder 2, in the order they appear
        // in the SQL.
        _stmt.bindLong(_argIndex, state.toLong())
        _argIndex = 2
        if (solviraCommentGuid == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, solviraCommentGuid)
        }
        database.beginTransaction()
        try {
            // A guid that matches no row updates zero rows without error.
            _stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            // Released in finally, after the transaction ends, so the statement is handed back
            // even when the update throws.
            __preparedStmtOfUpdateStateByGuid.release(_stmt)
        }
    }

    /**
     * Runs updateAdapter in its own transaction. A comment whose guid is not stored matches no
     * row, so nothing changes and no error is raised.
     */
    override fun updateEntity(entity: SolviraComment) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            updateAdapter.handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Rows with state 0 are left out. A null solviraGuid gives an empty list, because = NULL
     * never matches.
     */
    override fun findBySolviraGuid(solviraGuid: String?): List<SolviraComment> {
        // Example: comments under solvira_guid s1 with states 0, 1 and 2 give a list of two. With
        // no ORDER BY, their order is whatever SQLite returns.
        val _sql: String =
            "select * from collection_comment where `solvira_guid` = ?  and state != 0"
        // Borrows a pooled query with one argument slot. It goes back to the pool in finally and
        // must not be touched after that.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (solviraGuid == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, solviraGuid)
        }
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = DBUtil.query(database, _statement, false, null)
        try {
            // Columns are resolved once before the loop. getColumnIndexOrThrow throws if select *
            // stops returning one, unlike the lenient converter used by rawQuery.
            val _cursorIndexOfGuid: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "guid")
            val _cursorIndexOfSolviraGuid: Int =
                CursorUtil.getColumnIndexOrThrow(_cursor, "solvira_guid")
            val _cursorIndexOfState: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "state")
            val _cursorIndexOfUpdateTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")
            val _cursorIndexOfCreateTime: Int =
                CursorUtil.getColumnIndexOrThrow(_cursor, "comment_create_time")
            val _cursorIndexOfSerializeSelection: Int =
                CursorUtil.getColumnIndexOrThrow(_cursor, "serialize_selection")
            val _cursorIndexOfSelection: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "selection")
            val _cursorIndexOfTags: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tags")
            val _cursorIndexOfItemTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "itemTitle")
            // Presized to the cursor's row count, so filling it never regrows the list.
            val _result: MutableList<SolviraComment> =
                ArrayList<SolviraComment>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: SolviraComment
                val _tmpGuid: String?
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _tmpGuid = null
                } else {
                    _tmpGuid = _cursor.getString(_cursorIndexOfGuid)
                }
                val _tmpSolviraGuid: String?
                if (_cursor.isNull(_cursorIndexOfSolviraGuid)) {
                    _tmpSolviraGuid = null
                } else {
                    _tmpSolviraGuid = _cursor.getString(_cursorIndexOfSolviraGuid)
                }
                val _tmpState: CommentState
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfState)
                _tmpState = SolviraKindConverter.fromInt(_tmp)
                val _tmpUpdateTime: Long
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
                val _tmpCreateTime: Long
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
                val _tmpSerializeSelection: String?
                if (_cursor.isNull(_cursorIndexOfSerializeSelection)) {
                    _tmpSerializeSelection = null
                } else {
                    _tmpSerializeSelection = _cursor.getString(_cursorIndexOfSerializeSelection)
                }
                val _tmpSelection: String?
                if (_cursor.isNull(_cursorIndexOfSelection)) {
                    _tmpSelection = null
                } else {
                    _tmpSelection = _cursor.getString(_cursorIndexOfSelection)
                }
                val _tmpTags: ArrayList<SolviraTagRecord>?
                val _tmp_1: String?
                if (_cursor.isNull(_cursorIndexOfTags)) {
                    _tmp_1 = null
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfTags)
                }
                _tmpTags = SolviraTagRecordListConverter.toTagRecords(_tmp_1)
                val _tmpItemTitle: String?
                if (_cursor.isNull(_cursorIndexOfItemTitle)) {
                    _tmpItemTitle = null
                } else {
                    _tmpItemTitle = _cursor.getString(_cursorIndexOfItemTitle)
                }
                // A NULL in guid, solvira_guid, selection or itemTitle throws NullPointerException
                // here and ends the read. The cursor is still closed and the query released in
                // finally.
                _item = SolviraComment(_tmpGuid!!, _tmpSolviraGuid!!, _tmpState, _tmpUpdateTime,
                    _tmpCreateTime, _tmpSerializeSelection, _tmpSelection!!, _tmpTags, _tmpItemTitle!!)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * One entry per distinct solvira_guid that has a comment with a nonzero state. Rows with a
     * null guid form a single group and give a null item, hence List<String?>.
     */
    override fun findSolviraGuids(): List<String?> {
        // Example: rows (s1, state 1), (s1, state 2) and (s2, state 0) give just [s1]. The WHERE
        // drops s2 before grouping merges the two s1 rows.
        val _sql: String =
            "select solvira_guid from collection_comment where state != 0 group by solvira_guid"
        // No argument slots, since this SQL has no placeholders.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = DBUtil.query(database, _statement, false, null)
        try {
            val _result: MutableList<String?> = ArrayList<String?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: String?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getString(0)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * The caller owns the query object, so only the cursor is closed here. Each row passes through
     * the name-based converter, which tolerates any column order.
     */
    override fun rawQuery(query: SupportSQLiteQuery): List<SolviraComment> {
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = DBUtil.query(database, query, false, null)
        try {
            val _result: MutableList<SolviraComment> =
                ArrayList<SolviraComment>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: SolviraComment
                _item = __entityCursorConverter_SolviraComment(_cursor)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
        }
    }

    /**
     * Inserts one comment in its own transaction. Because of OR REPLACE, a clashing stored row is
     * replaced rather than rejected.
     */
    override fun insertEntity(entity: SolviraComment) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertionAdapter.insert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * The whole list is written in one transaction, so an exception on any item, such as a null
     * state, leaves none of the list stored. An empty list commits nothing.
     */
    override fun insertAll(entities: List<SolviraComment>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertionAdapter.insert(entities)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Counts the rows findBySolviraGuid would return without loading them. Example: states 0, 1
     * and 2 under one solvira_guid give 2. A null solviraGuid gives 0, as = NULL matches nothing.
     */
    override fun countBySolviraGuid(solviraGuid: String?): Int {
        val _sql: String =
            "select count(*) from collection_comment where `solvira_guid` = ?  and state != 0"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (solviraGuid == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, solviraGuid)
        }
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = DBUtil.query(database, _statement, false, null)
        try {
            val _result: Int
            // count(*) always yields one row even when nothing matches, so the 0 branch only
            // covers a cursor with no row at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Finds a comment by its own guid whatever its state, unlike the solvira_guid queries, which
     * skip state 0. No match, or a null guid, returns null.
     */
    override fun findByGuid(solviraCommentGuid: String?): SolviraComment? {
        val _sql: String = "select * from collection_comment where `guid` = ? "
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        if (solviraCommentGuid == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, solviraCommentGuid)
        }
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = DBUtil.query(database, _statement, false, null)
        try {
            val _cursorIndexOfGuid: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "guid")
            val _cursorIndexOfSolviraGuid: Int =
                CursorUtil.getColumnIndexOrThrow(_cursor, "solvira_guid")
            val _cursorIndexOfState: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "state")
            val _cursorIndexOfUpdateTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")
            val _cursorIndexOfCreateTime: Int =
                CursorUtil.getColumnIndexOrThrow(_cursor, "comment_create_time")
            val _cursorIndexOfSerializeSelection: Int =
                CursorUtil.getColumnIndexOrThrow(_cursor, "serialize_selection")
            val _cursorIndexOfSelection: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "selection")
            val _cursorIndexOfTags: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tags")
            val _cursorIndexOfItemTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "itemTitle")
            val _result: SolviraComment?
            if (_cursor.moveToFirst()) {
                val _tmpGuid: String?
                if (_cursor.isNull(_cursorIndexOfGuid)) {
                    _tmpGuid = null
                } else {
                    _tmpGuid = _cursor.getString(_cursorIndexOfGuid)
                }
                val _tmpSolviraGuid: String?
                if (_cursor.isNull(_cursorIndexOfSolviraGuid)) {
                    _tmpSolviraGuid = null
                } else {
                    _tmpSolviraGuid = _cursor.getString(_cursorIndexOfSolviraGuid)
                }
                val _tmpState: CommentState
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfState)
                _tmpState = SolviraKindConverter.fromInt(_tmp)
                val _tmpUpdateTime: Long
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
                val _tmpCreateTime: Long
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
                val _tmpSerializeSelection: String?
                if (_cursor.isNull(_cursorIndexOfSerializeSelection)) {
                    _tmpSerializeSelection = null
                } else {
                    _tmpSerializeSelection = _cursor.getString(_cursorIndexOfSerializeSelection)
                }
                val _tmpSelection: String?
                if (_cursor.isNull(_cursorIndexOfSelection)) {
                    _tmpSelection = null
                } else {
                    _tmpSelection = _cursor.getString(_cursorIndexOfSelection)
                }
                val _tmpTags: ArrayList<SolviraTagRecord>?
                val _tmp_1: String?
                if (_cursor.isNull(_cursorIndexOfTags)) {
                    _tmp_1 = null
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfTags)
                }
                _tmpTags = SolviraTagRecordListConverter.toTagRecords(_tmp_1)
                val _tmpItemTitle: String?
                if (_cursor.isNull(_cursorIndexOfItemTitle)) {
                    _tmpItemTitle = null
                } else {
                    _tmpItemTitle = _cursor.getString(_cursorIndexOfItemTitle)
                }
                // As in findBySolviraGuid, a NULL required column throws here rather than giving
                // null.
                _result =
                    SolviraComment(_tmpGuid!!, _tmpSolviraGuid!!, _tmpState, _tmpUpdateTime,
                        _tmpCreateTime, _tmpSerializeSelection, _tmpSelection!!, _tmpTags,
                        _tmpItemTitle!!)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }
}
