/*
 * Maps rows of the collections table to Solvira entities and back, using Room adapters for
 * whole-entity writes and hand-bound SQL for each targeted read and write. Each write runs inside
 * a transaction begun and ended on the shared RoomDatabase: the insertion, deletion and full-row
 * update adapters handle whole entities, and one SharedSQLiteStatement per partial update changes
 * a few columns. Reads bind arguments into pooled RoomSQLiteQuery objects, walk the cursor and
 * rebuild entities column by column. Flags are converted from 0/1, tags and attributes go through
 * their converters, and type goes through SolviraWebKindConverter. getWithRelation also collects
 * the guids it reads and passes them to loadResources and loadComments, which batch-load child
 * rows from collection_res and collection_comment. rawQuery maps any cursor through readSolvira,
 * which looks columns up by name.
 */
package app.collection.db

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.room.util.StringUtil
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraAttributes
import com.evernote.android.room.entity.SolviraComment
import com.evernote.android.room.entity.SolviraRes
import com.evernote.android.room.entity.SolviraTagRecord
import com.evernote.android.room.entity.SolviraWithRelation
import com.evernote.android.room.types.CommentState
import com.evernote.android.room.types.KollectionType
import converters.SolviraAttributesConverter
import converters.SolviraKindConverter
import converters.SolviraTagRecordListConverter
import converters.SolviraWebKindConverter

/**
 * Every public method blocks the calling thread and first checks that it is not running inside a
 * suspending transaction. All adapters and statements are built in init from the single __db
 * passed in, so an instance is bound to that one database for its whole life.
 */
@Suppress("UNCHECKED_CAST")
class SolviraDaoImpl(private val __db: RoomDatabase) : SolviraDao {
  /**
   * Writes all 24 columns of an entity. On a uniqueness conflict, INSERT OR REPLACE deletes the
   * clashing row first, so inserting an entity whose key already exists replaces the stored row
   * entirely instead of failing.
   */
  private val __insertionAdapter: EntityInsertionAdapter<Solvira>

  /**
   * Deletes by guid only; no other property of the passed entity takes part in the delete.
   */
  private val __deletionAdapter: EntityDeletionOrUpdateAdapter<Solvira>

  /**
   * Rewrites all 24 columns of the row matched by the entity's guid. The same guid is both set and
   * matched, so this path cannot move a row to a different guid. OR REPLACE removes any other row
   * the new values would collide with on a unique constraint.
   */
  private val __updateAdapterOfSolvira: EntityDeletionOrUpdateAdapter<Solvira>

  /**
   * Each SharedSQLiteStatement below wraps one fixed UPDATE of one or a few columns of the row
   * with a given guid. The compiled statement is reused between calls, so every caller must pair
   * acquire with release; the update methods do this in their finally blocks.
   */
  private val __preparedStmtOfUpdateStar: SharedSQLiteStatement

  private val __preparedStmtOfUpdateDirty: SharedSQLiteStatement

  private val __preparedStmtOfUpdateContentTime: SharedSQLiteStatement

  private val __preparedStmtOfUpdateArchive: SharedSQLiteStatement

  private val __preparedStmtOfUpdateNewCollection: SharedSQLiteStatement

  private val __preparedStmtOfUpdateTitle: SharedSQLiteStatement

  /**
   * Sets title and item_desc in one statement, so both change together or, if the statement fails,
   * neither does.
   */
  private val __preparedStmtOfUpdateTitleAndDesc: SharedSQLiteStatement

  private val __preparedStmtOfUpdateReadTime: SharedSQLiteStatement

  private val __preparedStmtOfUpdateAttributes: SharedSQLiteStatement

  private val __preparedStmtOfUpdateTags: SharedSQLiteStatement

  /**
   * Sets all four thumbnail columns in one statement, so the image reference and its dimensions
   * and size are written together by this path.
   */
  private val __preparedStmtOfUpdateThumbnail: SharedSQLiteStatement

  /**
   * init only creates the adapter and statement objects against __db. No SQL is compiled or run
   * until a method first uses one, so constructing the DAO has no database side effects.
   */
  init {
    // Placeholder positions in this INSERT are 1-based and follow the column list exactly: guid is
    // 1, title 2, and so on up to item_desc at 24. The bind method below must keep that order.
    this.__insertionAdapter = object : EntityInsertionAdapter<Solvira>(__db) {
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `collections` (`guid`,`title`,`type`,`tags`,`is_star`,`is_archive`,`is_dirty`,`is_new_collection`,`collect_time`,`content_time`,`update_time`,`thumbnail`,`thumbnail_width`,`thumbnail_height`,`thumbnail_size`,`attributes`,`is_have_read`,`read_count`,`is_have_tagged`,`read_time`,`commentCount`,`isPublished`,`itemVersion`,`item_desc`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Each nullable property is bound explicitly, as NULL when absent, rather than skipped. A
      // compiled statement keeps its earlier bindings until they are replaced, so skipping one
      // could leave a value from the previous entity in place.
      public override fun bind(statement: SupportSQLiteStatement, value: Solvira) {
        if (value.guid == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, value.guid)
        }
        if (value.title == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, value.title)
        }
        // type is stored as its integer value and read back through
        // SolviraWebKindConverter.fromInt. Those two mappings must stay consistent.
        statement.bindLong(3, value.type.value.toLong())
        // tags are stored as a string made by SolviraTagRecordListConverter. A null result from
        // the converter is stored as NULL.
        val _tmp_1: String? = SolviraTagRecordListConverter.fromTagRecords(value.tags)
        if (_tmp_1 == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmp_1)
        }
        // Flags are stored as 1 or 0. Every reader in this class treats any non-zero value as
        // true, so an is_star of 2 written by other SQL would still read back as starred.
        val _tmp_2: Int = if (value.isStar) 1 else 0
        statement.bindLong(5, _tmp_2.toLong())
        val _tmp_3: Int = if (value.isArchive) 1 else 0
        statement.bindLong(6, _tmp_3.toLong())
        val _tmp_4: Int = if (value.isDirty) 1 else 0
        statement.bindLong(7, _tmp_4.toLong())
        val _tmp_5: Int = if (value.isNewCollection) 1 else 0
        statement.bindLong(8, _tmp_5.toLong())
        // collect_time, content_time and update_time are stored as the raw Long values. The
        // entity's contentSyncTime property maps to the content_time column, which
        // updateContentTime and getContentTime also use.
        statement.bindLong(9, value.collectTime)
        statement.bindLong(10, value.contentSyncTime)
        statement.bindLong(11, value.updateTime)
        if (value.thumbnail == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, value.thumbnail)
        }
        if (value.thumbnailWidth == null) {
          statement.bindNull(13)
        } else {
          // The !! only re-reads a property already tested for null just above. Absent width,
          // height and size are stored as NULL, not as 0, and the readers turn NULL back into
          // null.
          statement.bindLong(13, value.thumbnailWidth!!.toLong())
        }
        if (value.thumbnailHeight == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, value.thumbnailHeight!!.toLong())
        }
        if (value.thumbnailSize == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, value.thumbnailSize!!)
        }
        // attributes go through SolviraAttributesConverter. A null serialized form is stored as
        // NULL, and toAttributes turns it back on read.
        val _tmp_6: String? = SolviraAttributesConverter.fromAttributes(value.attributes)
        if (_tmp_6 == null) {
          statement.bindNull(16)
        } else {
          statement.bindString(16, _tmp_6)
        }
        val _tmp_7: Int = if (value.isHaveRead) 1 else 0
        statement.bindLong(17, _tmp_7.toLong())
        // read_count and commentCount are Int properties widened to Long for binding, so every Int
        // value round-trips exactly through getInt on the read side.
        statement.bindLong(18, value.readCount.toLong())
        val _tmp_8: Int = if (value.isHaveTagged) 1 else 0
        statement.bindLong(19, _tmp_8.toLong())
        statement.bindLong(20, value.readTime)
        statement.bindLong(21, value.commentCount.toLong())
        val _tmp_9: Int = if (value.isPublished) 1 else 0
        statement.bindLong(22, _tmp_9.toLong())
        if (value.itemVersion == null) {
          statement.bindNull(23)
        } else {
          statement.bindLong(23, value.itemVersion!!.toLong())
        }
        if (value.itemDesc == null) {
          statement.bindNull(24)
        } else {
          statement.bindString(24, value.itemDesc)
        }
      }
    }
    // A null guid is bound as NULL. With `guid = ?` a NULL parameter never compares equal, so an
    // entity without a guid deletes nothing and raises no error.
    this.__deletionAdapter = object : EntityDeletionOrUpdateAdapter<Solvira>(__db) {
      public override fun createQuery(): String =
          "DELETE FROM `collections` WHERE `guid` = ?"

      public override fun bind(statement: SupportSQLiteStatement, value: Solvira) {
        if (value.guid == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, value.guid)
        }
      }
    }
    this.__updateAdapterOfSolvira = object : EntityDeletionOrUpdateAdapter<Solvira>(__db) {
      public override fun createQuery(): String =
          "UPDATE OR REPLACE `collections` SET `guid` = ?,`title` = ?,`type` = ?,`tags` = ?,`is_star` = ?,`is_archive` = ?,`is_dirty` = ?,`is_new_collection` = ?,`collect_time` = ?,`content_time` = ?,`update_time` = ?,`thumbnail` = ?,`thumbnail_width` = ?,`thumbnail_height` = ?,`thumbnail_size` = ?,`attributes` = ?,`is_have_read` = ?,`read_count` = ?,`is_have_tagged` = ?,`read_time` = ?,`commentCount` = ?,`isPublished` = ?,`itemVersion` = ?,`item_desc` = ? WHERE `guid` = ?"

      public override fun bind(statement: SupportSQLiteStatement, value: Solvira) {
        if (value.guid == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, value.guid)
        }
        if (value.title == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, value.title)
        }
        // The first 24 bindings mirror the insertion adapter's bind one for one. A column added to
        // the entity must be added to both adapters at the same position, or values would land in
        // the wrong columns.
        statement.bindLong(3, value.type.value.toLong())
        val _tmp_1: String? = SolviraTagRecordListConverter.fromTagRecords(value.tags)
        if (_tmp_1 == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmp_1)
        }
        val _tmp_2: Int = if (value.isStar) 1 else 0
        statement.bindLong(5, _tmp_2.toLong())
        val _tmp_3: Int = if (value.isArchive) 1 else 0
        statement.bindLong(6, _tmp_3.toLong())
        val _tmp_4: Int = if (value.isDirty) 1 else 0
        statement.bindLong(7, _tmp_4.toLong())
        val _tmp_5: Int = if (value.isNewCollection) 1 else 0
        statement.bindLong(8, _tmp_5.toLong())
        statement.bindLong(9, value.collectTime)
        statement.bindLong(10, value.contentSyncTime)
        statement.bindLong(11, value.updateTime)
        if (value.thumbnail == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, value.thumbnail)
        }
        if (value.thumbnailWidth == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, value.thumbnailWidth!!.toLong())
        }
        if (value.thumbnailHeight == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, value.thumbnailHeight!!.toLong())
        }
        if (value.thumbnailSize == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, value.thumbnailSize!!)
        }
        val _tmp_6: String? = SolviraAttributesConverter.fromAttributes(value.attributes)
        if (_tmp_6 == null) {
          statement.bindNull(16)
        } else {
          statement.bindString(16, _tmp_6)
        }
        val _tmp_7: Int = if (value.isHaveRead) 1 else 0
        statement.bindLong(17, _tmp_7.toLong())
        statement.bindLong(18, value.readCount.toLong())
        val _tmp_8: Int = if (value.isHaveTagged) 1 else 0
        statement.bindLong(19, _tmp_8.toLong())
        statement.bindLong(20, value.readTime)
        statement.bindLong(21, value.commentCount.toLong())
        val _tmp_9: Int = if (value.isPublished) 1 else 0
        statement.bindLong(22, _tmp_9.toLong())
        if (value.itemVersion == null) {
          statement.bindNull(23)
        } else {
          statement.bindLong(23, value.itemVersion!!.toLong())
        }
        if (value.itemDesc == null) {
          statement.bindNull(24)
        } else {
          statement.bindString(24, value.itemDesc)
        }
        // Placeholder 25 is the WHERE guid, taken from the same entity, so the update targets the
        // row stored under that entity's guid. If no such row exists, nothing changes and no error
        // is raised.
        if (value.guid == null) {
          statement.bindNull(25)
        } else {
          statement.bindString(25, value.guid)
        }
      }
    }
    this.__preparedStmtOfUpdateStar = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "update collections set `is_star` = ? where `guid`= ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateDirty = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "update collections set `is_dirty` = ? where `guid`= ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateContentTime = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "update collections set `content_time` = ? where `guid`= ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateArchive = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "update collections set `is_archive` = ? where `guid`= ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateNewCollection = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "update collections set `is_new_collection` = ? where `guid`= ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateTitle = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "update collections set `title` = ? where `guid`= ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateTitleAndDesc = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "update collections set `title` = ? , `item_desc` = ? where `guid`= ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateReadTime = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "update collections set `read_time` = ? where `guid`= ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateAttributes = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "update collections set `attributes` = ? where `guid`= ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateTags = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "update collections set `tags` = ? where `guid`= ?"
        return _query
      }
    }
    this.__preparedStmtOfUpdateThumbnail = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        // Placeholders 1 to 4 are thumbnail, width, height and size in that order, and 5 is the
        // guid. updateThumbnail binds its arguments in exactly this sequence.
        val _query: String = "update collections set `thumbnail`=?,`thumbnail_width`=?,`thumbnail_height`=?,`thumbnail_size`=? where `guid`= ?"
        return _query
      }
    }
  }

  /**
   * The insert runs in its own transaction. setTransactionSuccessful is reached only if insert
   * returns normally, so on an exception endTransaction rolls the write back.
   */
  public override fun insertEntity(solvira: Solvira): Unit {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapter.insert(solvira)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * All entities are written in one transaction. If the third of five fails, the first two are
   * rolled back as well. An empty list runs no statements and commits an empty transaction.
   */
  public override fun insertAll(entities: List<Solvira>): Unit {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapter.insert(entities)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * handleMultiple runs the guid delete once per entity inside one transaction. Passing no
   * entities does nothing, and entities whose guid is not in the table are passed over without
   * error.
   */
  public override fun deleteEntities(vararg solvira: Solvira): Unit {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __deletionAdapter.handleMultiple(solvira)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * handle runs the single full-row UPDATE. If the caller is already inside a transaction on this
   * database, this one nests within it and its change is committed only when the outer transaction
   * is.
   */
  public override fun updateEntity(solvira: Solvira): Unit {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __updateAdapterOfSolvira.handle(solvira)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * star is written exactly as passed, with no normalization to 0 or 1. Reads treat any non-zero
   * value as starred. A null uuid matches no row, so the call then changes nothing.
   */
  public override fun updateStar(uuid: String?, star: Int): Unit {
    __db.assertNotSuspendingTransaction()
    // acquire hands out the shared compiled statement. Arguments are bound by position, is_star
    // first and the guid second, matching the SQL text.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateStar.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, star.toLong())
    _argIndex = 2
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    // The transaction begins only after binding. release runs in the finally block after
    // endTransaction, so the statement goes back to its shared slot whether or not the update
    // succeeded.
    __db.beginTransaction()
    try {
      // executeUpdateDelete returns the number of rows changed, and this method discards it.
      // Callers therefore get no signal when uuid matched nothing.
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfUpdateStar.release(_stmt)
    }
  }

  /**
   * dirty is bound as the raw Int. getNewOrDirty selects only rows whose is_dirty is exactly 1,
   * while isDirty and the entity mapping count any non-zero value. A value such as 2 would read as
   * dirty everywhere except in getNewOrDirty.
   */
  public override fun updateDirty(uuid: String?, dirty: Int): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateDirty.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, dirty.toLong())
    _argIndex = 2
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfUpdateDirty.release(_stmt)
    }
  }

  /**
   * Sets only content_time, which the entity exposes as contentSyncTime. update_time and the other
   * timestamps are left unchanged.
   */
  public override fun updateContentTime(uuid: String?, time: Long): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateContentTime.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, time)
    _argIndex = 2
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfUpdateContentTime.release(_stmt)
    }
  }

  /**
   * archive is stored unchanged. None of the filtered queries here (getRecentlyRead,
   * getNewCollections, getNewOrDirty) tests is_archive, so archived rows still appear in their
   * results.
   */
  public override fun updateArchive(uuid: String?, archive: Int): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateArchive.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, archive.toLong())
    _argIndex = 2
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfUpdateArchive.release(_stmt)
    }
  }

  /**
   * flag is stored unchanged. getNewCollections and getNewOrDirty match is_new_collection = 1
   * exactly, so only 1 makes a row appear there. isNewCollection and the entity mapping report
   * true for any non-zero value.
   */
  public override fun updateNewCollection(uuid: String?, flag: Int): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateNewCollection.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, flag.toLong())
    _argIndex = 2
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfUpdateNewCollection.release(_stmt)
    }
  }

  /**
   * Only the title column changes and item_desc keeps its stored value; updateTitleAndDesc changes
   * both together.
   */
  public override fun updateTitle(uuid: String?, title: String): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateTitle.acquire()
    var _argIndex: Int = 1
    if (title == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, title)
    }
    _argIndex = 2
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfUpdateTitle.release(_stmt)
    }
  }

  /**
   * Binding order is title, then desc, then the guid. A null title or desc is written as NULL
   * rather than leaving the old value in place.
   */
  public override fun updateTitleAndDesc(
    uuid: String?,
    title: String?,
    desc: String?,
  ): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateTitleAndDesc.acquire()
    var _argIndex: Int = 1
    if (title == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, title)
    }
    _argIndex = 2
    if (desc == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, desc)
    }
    _argIndex = 3
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfUpdateTitleAndDesc.release(_stmt)
    }
  }

  /**
   * The parameter named updateTime is written to read_time, not update_time. getRecentlyRead lists
   * only rows whose read_time is above 0, so a positive value makes the row eligible there and 0
   * removes it.
   */
  public override fun updateReadTime(uuid: String?, updateTime: Long): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateReadTime.acquire()
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, updateTime)
    _argIndex = 2
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfUpdateReadTime.release(_stmt)
    }
  }

  /**
   * json is written straight into the attributes column. It must be in the form
   * SolviraAttributesConverter.toAttributes reads, or later reads of this row go through that
   * converter with it.
   */
  public override fun updateAttributes(uuid: String?, json: String): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateAttributes.acquire()
    var _argIndex: Int = 1
    _stmt.bindString(_argIndex, json)
    _argIndex = 2
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfUpdateAttributes.release(_stmt)
    }
  }

  /**
   * tags must be null (no tags) or in the serialized form SolviraTagRecordListConverter.toTagRecords expects.
   */
  public override fun updateTags(uuid: String?, tags: String?): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateTags.acquire()
    var _argIndex: Int = 1
    if (tags == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, tags)
    }
    _argIndex = 2
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfUpdateTags.release(_stmt)
    }
  }

  /**
   * thumbnail may be null and is then stored as NULL. Width, height and size are always bound as
   * numbers, so after this call those three columns hold whatever was passed, for example 0, and
   * never NULL, even when the thumbnail is NULL.
   */
  public override fun updateThumbnail(
    uuid: String?,
    thumbnail: String?,
    thumbnailWidth: Int,
    thumbnailHeight: Int,
    thumbnailSize: Long,
  ): Unit {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateThumbnail.acquire()
    var _argIndex: Int = 1
    if (thumbnail == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, thumbnail)
    }
    _argIndex = 2
    _stmt.bindLong(_argIndex, thumbnailWidth.toLong())
    _argIndex = 3
    _stmt.bindLong(_argIndex, thumbnailHeight.toLong())
    _argIndex = 4
    _stmt.bindLong(_argIndex, thumbnailSize)
    _argIndex = 5
    if (uuid == null) {
      _stmt.bindNull(_argIndex)
    } else {
      _stmt.bindString(_argIndex, uuid)
    }
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfUpdateThumbnail.release(_stmt)
    }
  }

  /**
   * Maps only the first row of the cursor, so if several rows shared a guid the rest would be
   * ignored. Returns null when nothing matches, including for a null uuid, since `guid = NULL`
   * never matches.
   */
  public override fun get(uuid: String?): Solvira? {
    val _sql: String = "select * from collections where `guid` = ?"
    // RoomSQLiteQuery objects come from a shared pool. The release in the finally block returns
    // this one to the pool, so it must not be used after the method returns.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (uuid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, uuid)
    }
    __db.assertNotSuspendingTransaction()
    // false tells DBUtil not to copy the cursor; the rows are read once, inside the try block that
    // follows.
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      // getColumnIndexOrThrow throws if the result lacks any of these columns, so a renamed column
      // fails here instead of yielding a silently wrong value. Indexes are resolved once, before
      // any row is read.
      val _cursorIndexOfGuid: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "guid")
      val _cursorIndexOfTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "title")
      val _cursorIndexOfType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "type")
      val _cursorIndexOfTags: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tags")
      val _cursorIndexOfIsStar: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_star")
      val _cursorIndexOfIsArchive: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archive")
      val _cursorIndexOfIsDirty: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty")
      val _cursorIndexOfIsNewCollection: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new_collection")
      val _cursorIndexOfCollectTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "collect_time")
      val _cursorIndexOfContentSyncTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "content_time")
      val _cursorIndexOfUpdateTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")
      val _cursorIndexOfThumbnail: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail")
      val _cursorIndexOfThumbnailWidth: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_width")
      val _cursorIndexOfThumbnailHeight: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_height")
      val _cursorIndexOfThumbnailSize: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_size")
      val _cursorIndexOfAttributes: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes")
      val _cursorIndexOfIsHaveRead: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_have_read")
      val _cursorIndexOfReadCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "read_count")
      val _cursorIndexOfIsHaveTagged: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_have_tagged")
      val _cursorIndexOfReadTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time")
      val _cursorIndexOfCommentCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount")
      val _cursorIndexOfIsPublished: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublished")
      val _cursorIndexOfItemVersion: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "itemVersion")
      val _cursorIndexOfItemDesc: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "item_desc")
      val _result: Solvira?
      if (_cursor.moveToFirst()) {
        val _tmpGuid: String? = if (_cursor.isNull(_cursorIndexOfGuid)) null else _cursor.getString(_cursorIndexOfGuid)
        val _tmpTitle: String? = if (_cursor.isNull(_cursorIndexOfTitle)) null else _cursor.getString(_cursorIndexOfTitle)
        // type has no isNull check, unlike the nullable columns around it, because the entity's
        // type is non-null and is always written by the adapters.
        val _tmpType: KollectionType = SolviraWebKindConverter.fromInt(_cursor.getInt(_cursorIndexOfType))
        // A NULL tags column is passed to toTagRecords as null, and the entity receives whatever
        // list, or null, that converter returns.
        val _tmpTags: java.util.ArrayList<SolviraTagRecord>? = SolviraTagRecordListConverter.toTagRecords(if (_cursor.isNull(_cursorIndexOfTags)) null else _cursor.getString(_cursorIndexOfTags))
        val _tmpIsStar: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsStar)
        _tmpIsStar = _tmp != 0
        val _tmpIsArchive: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive)
        _tmpIsArchive = _tmp_1 != 0
        val _tmpIsDirty: Boolean
        val _tmp_2: Int
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty)
        _tmpIsDirty = _tmp_2 != 0
        val _tmpIsNewCollection: Boolean
        val _tmp_3: Int
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsNewCollection)
        _tmpIsNewCollection = _tmp_3 != 0
        var _tmpCollectTime: Long
        _tmpCollectTime = _cursor.getLong(_cursorIndexOfCollectTime)
        val _tmpContentSyncTime: Long
        _tmpContentSyncTime = _cursor.getLong(_cursorIndexOfContentSyncTime)
        val _tmpUpdateTime: Long
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
        val _tmpThumbnail: String? = if (_cursor.isNull(_cursorIndexOfThumbnail)) null else _cursor.getString(_cursorIndexOfThumbnail)
        var _tmpThumbnailWidth: Int?
        if (_cursor.isNull(_cursorIndexOfThumbnailWidth)) {
          _tmpThumbnailWidth = null
        } else {
          _tmpThumbnailWidth = _cursor.getInt(_cursorIndexOfThumbnailWidth)
        }
        var _tmpThumbnailHeight: Int?
        if (_cursor.isNull(_cursorIndexOfThumbnailHeight)) {
          _tmpThumbnailHeight = null
        } else {
          _tmpThumbnailHeight = _cursor.getInt(_cursorIndexOfThumbnailHeight)
        }
        var _tmpThumbnailSize: Long?
        if (_cursor.isNull(_cursorIndexOfThumbnailSize)) {
          _tmpThumbnailSize = null
        } else {
          _tmpThumbnailSize = _cursor.getLong(_cursorIndexOfThumbnailSize)
        }
        // attributes are converted the same way, but the result is asserted non-null because the
        // entity's attributes property is non-null. toAttributes must therefore return an object
        // for every stored value, NULL included.
        val _tmpAttributes: SolviraAttributes = SolviraAttributesConverter.toAttributes(if (_cursor.isNull(_cursorIndexOfAttributes)) null else _cursor.getString(_cursorIndexOfAttributes))!!
        val _tmpIsHaveRead: Boolean
        val _tmp_4: Int
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsHaveRead)
        _tmpIsHaveRead = _tmp_4 != 0
        val _tmpReadCount: Int
        _tmpReadCount = _cursor.getInt(_cursorIndexOfReadCount)
        val _tmpIsHaveTagged: Boolean
        val _tmp_5: Int
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsHaveTagged)
        _tmpIsHaveTagged = _tmp_5 != 0
        val _tmpReadTime: Long
        _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime)
        val _tmpCommentCount: Int
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount)
        val _tmpIsPublished: Boolean
        val _tmp_6: Int
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublished)
        _tmpIsPublished = _tmp_6 != 0
        var _tmpItemVersion: Int?
        if (_cursor.isNull(_cursorIndexOfItemVersion)) {
          _tmpItemVersion = null
        } else {
          _tmpItemVersion = _cursor.getInt(_cursorIndexOfItemVersion)
        }
        val _tmpItemDesc: String? = if (_cursor.isNull(_cursorIndexOfItemDesc)) null else _cursor.getString(_cursorIndexOfItemDesc)
        // The 24 constructor arguments follow the table's column order. guid and title must be
        // non-null in every stored row, as the !! assertions here require.
        _result = Solvira(_tmpGuid!!,_tmpTitle!!,_tmpType,_tmpTags,_tmpIsStar,_tmpIsArchive,_tmpIsDirty,_tmpIsNewCollection,_tmpCollectTime,_tmpContentSyncTime,_tmpUpdateTime,_tmpThumbnail,_tmpThumbnailWidth,_tmpThumbnailHeight,_tmpThumbnailSize,_tmpAttributes,_tmpIsHaveRead,_tmpReadCount,_tmpIsHaveTagged,_tmpReadTime,_tmpCommentCount,_tmpIsPublished,_tmpItemVersion,_tmpItemDesc)
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Any projection is accepted, because readSolvira fills absent columns with defaults instead
   * of throwing. Rows are returned in the cursor's order.
   */
  public override fun rawQuery(query: SupportSQLiteQuery): List<Solvira> {
    // The caller's query runs as given. Any arguments it carries are bound by the
    // SupportSQLiteQuery itself when DBUtil executes it, not by this method.
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, query, false, null)
    try {
      // The list is presized to the cursor's row count. readSolvira maps each row on its own and
      // repeats its column lookups for every row.
      val _result: MutableList<Solvira> = java.util.ArrayList<Solvira>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: Solvira = readSolvira(_cursor)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
    }
  }

  /**
   * Returns the stored tags string unparsed, in SolviraTagRecordListConverter's form. null means
   * either that no row has this guid or that the row's tags column is NULL; the result cannot tell
   * these two cases apart.
   */
  public override fun getTags(uuid: String?): String? {
    val _sql: String = "select tags from collections where `guid`= ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (uuid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, uuid)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      val _result: String?
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null
        } else {
          _result = _cursor.getString(0)
        }
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Reads only is_dirty. A missing row yields false, the same as a clean row, so this cannot test
   * whether a row exists; countByGuid does that.
   */
  public override fun isDirty(uuid: String?): Boolean {
    val _sql: String = "select is_dirty from collections where `guid` = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (uuid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, uuid)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      val _result: Boolean
      if (_cursor.moveToFirst()) {
        val _tmp: Int
        _tmp = _cursor.getInt(0)
        _result = _tmp != 0
      } else {
        _result = false
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns false both for a missing row and for a stored 0. Any other stored value is reported as
   * true.
   */
  public override fun isNewCollection(uuid: String?): Boolean {
    val _sql: String = "select is_new_collection from collections where `guid` = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (uuid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, uuid)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      val _result: Boolean
      if (_cursor.moveToFirst()) {
        val _tmp: Int
        _tmp = _cursor.getInt(0)
        _result = _tmp != 0
      } else {
        _result = false
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns null when no row matches or when content_time is NULL. Rows written by insertEntity
   * always carry a number in content_time, because contentSyncTime is bound with bindLong.
   */
  public override fun getContentTime(uuid: String?): Long? {
    val _sql: String = "select content_time from collections where `guid` = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (uuid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, uuid)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      val _result: Long?
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null
        } else {
          _result = _cursor.getLong(0)
        }
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns at most 10 entities with read_time above 0, most recently read first. With read times
   * 0, 5, 9 and 7, the result is the rows with 9, 7 and 5 in that order, and the row with 0 is
   * left out.
   */
  public override fun getRecentlyRead(): List<Solvira> {
    val _sql: String = "select * from collections where `read_time` > 0 order by read_time desc limit 10"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      val _cursorIndexOfGuid: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "guid")
      val _cursorIndexOfTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "title")
      val _cursorIndexOfType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "type")
      val _cursorIndexOfTags: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tags")
      val _cursorIndexOfIsStar: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_star")
      val _cursorIndexOfIsArchive: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archive")
      val _cursorIndexOfIsDirty: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty")
      val _cursorIndexOfIsNewCollection: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new_collection")
      val _cursorIndexOfCollectTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "collect_time")
      val _cursorIndexOfContentSyncTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "content_time")
      val _cursorIndexOfUpdateTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")
      val _cursorIndexOfThumbnail: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail")
      val _cursorIndexOfThumbnailWidth: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_width")
      val _cursorIndexOfThumbnailHeight: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_height")
      val _cursorIndexOfThumbnailSize: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_size")
      val _cursorIndexOfAttributes: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes")
      val _cursorIndexOfIsHaveRead: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_have_read")
      val _cursorIndexOfReadCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "read_count")
      val _cursorIndexOfIsHaveTagged: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_have_tagged")
      val _cursorIndexOfReadTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time")
      val _cursorIndexOfCommentCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount")
      val _cursorIndexOfIsPublished: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublished")
      val _cursorIndexOfItemVersion: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "itemVersion")
      val _cursorIndexOfItemDesc: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "item_desc")
      // Rows are appended in cursor order, which follows the query's ORDER BY read_time desc, so
      // the list keeps that order. No matches give an empty list, never null.
      val _result: MutableList<Solvira> = java.util.ArrayList<Solvira>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: Solvira
        val _tmpGuid: String? = if (_cursor.isNull(_cursorIndexOfGuid)) null else _cursor.getString(_cursorIndexOfGuid)
        val _tmpTitle: String? = if (_cursor.isNull(_cursorIndexOfTitle)) null else _cursor.getString(_cursorIndexOfTitle)
        // Each pass of the loop maps one row, reusing the column indexes resolved once above.
        val _tmpType: KollectionType = SolviraWebKindConverter.fromInt(_cursor.getInt(_cursorIndexOfType))
        val _tmpTags: java.util.ArrayList<SolviraTagRecord>? = SolviraTagRecordListConverter.toTagRecords(if (_cursor.isNull(_cursorIndexOfTags)) null else _cursor.getString(_cursorIndexOfTags))
        val _tmpIsStar: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsStar)
        _tmpIsStar = _tmp != 0
        val _tmpIsArchive: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive)
        _tmpIsArchive = _tmp_1 != 0
        val _tmpIsDirty: Boolean
        val _tmp_2: Int
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty)
        _tmpIsDirty = _tmp_2 != 0
        val _tmpIsNewCollection: Boolean
        val _tmp_3: Int
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsNewCollection)
        _tmpIsNewCollection = _tmp_3 != 0
        val _tmpCollectTime: Long
        _tmpCollectTime = _cursor.getLong(_cursorIndexOfCollectTime)
        val _tmpContentSyncTime: Long
        _tmpContentSyncTime = _cursor.getLong(_cursorIndexOfContentSyncTime)
        val _tmpUpdateTime: Long
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
        val _tmpThumbnail: String? = if (_cursor.isNull(_cursorIndexOfThumbnail)) null else _cursor.getString(_cursorIndexOfThumbnail)
        val _tmpThumbnailWidth: Int?
        if (_cursor.isNull(_cursorIndexOfThumbnailWidth)) {
          _tmpThumbnailWidth = null
        } else {
          _tmpThumbnailWidth = _cursor.getInt(_cursorIndexOfThumbnailWidth)
        }
        val _tmpThumbnailHeight: Int?
        if (_cursor.isNull(_cursorIndexOfThumbnailHeight)) {
          _tmpThumbnailHeight = null
        } else {
          _tmpThumbnailHeight = _cursor.getInt(_cursorIndexOfThumbnailHeight)
        }
        val _tmpThumbnailSize: Long?
        if (_cursor.isNull(_cursorIndexOfThumbnailSize)) {
          _tmpThumbnailSize = null
        } else {
          _tmpThumbnailSize = _cursor.getLong(_cursorIndexOfThumbnailSize)
        }
        val _tmpAttributes: SolviraAttributes = SolviraAttributesConverter.toAttributes(if (_cursor.isNull(_cursorIndexOfAttributes)) null else _cursor.getString(_cursorIndexOfAttributes))!!
        val _tmpIsHaveRead: Boolean
        val _tmp_4: Int
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsHaveRead)
        _tmpIsHaveRead = _tmp_4 != 0
        val _tmpReadCount: Int
        _tmpReadCount = _cursor.getInt(_cursorIndexOfReadCount)
        val _tmpIsHaveTagged: Boolean
        val _tmp_5: Int
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsHaveTagged)
        _tmpIsHaveTagged = _tmp_5 != 0
        val _tmpReadTime: Long
        _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime)
        val _tmpCommentCount: Int
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount)
        val _tmpIsPublished: Boolean
        val _tmp_6: Int
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublished)
        _tmpIsPublished = _tmp_6 != 0
        val _tmpItemVersion: Int?
        if (_cursor.isNull(_cursorIndexOfItemVersion)) {
          _tmpItemVersion = null
        } else {
          _tmpItemVersion = _cursor.getInt(_cursorIndexOfItemVersion)
        }
        val _tmpItemDesc: String? = if (_cursor.isNull(_cursorIndexOfItemDesc)) null else _cursor.getString(_cursorIndexOfItemDesc)
        _item = Solvira(_tmpGuid!!,_tmpTitle!!,_tmpType,_tmpTags,_tmpIsStar,_tmpIsArchive,_tmpIsDirty,_tmpIsNewCollection,_tmpCollectTime,_tmpContentSyncTime,_tmpUpdateTime,_tmpThumbnail,_tmpThumbnailWidth,_tmpThumbnailHeight,_tmpThumbnailSize,_tmpAttributes,_tmpIsHaveRead,_tmpReadCount,_tmpIsHaveTagged,_tmpReadTime,_tmpCommentCount,_tmpIsPublished,_tmpItemVersion,_tmpItemDesc)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Lists every row whose is_new_collection is exactly 1, newest collect_time first, with no
   * limit. SQLite defines no order among rows with equal collect_time.
   */
  public override fun getNewCollections(): List<Solvira> {
    val _sql: String = "select * from collections where `is_new_collection` = 1 order by `collect_time` desc "
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      val _cursorIndexOfGuid: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "guid")
      val _cursorIndexOfTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "title")
      val _cursorIndexOfType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "type")
      val _cursorIndexOfTags: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tags")
      val _cursorIndexOfIsStar: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_star")
      val _cursorIndexOfIsArchive: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archive")
      val _cursorIndexOfIsDirty: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty")
      val _cursorIndexOfIsNewCollection: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new_collection")
      val _cursorIndexOfCollectTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "collect_time")
      val _cursorIndexOfContentSyncTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "content_time")
      val _cursorIndexOfUpdateTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")
      val _cursorIndexOfThumbnail: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail")
      val _cursorIndexOfThumbnailWidth: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_width")
      val _cursorIndexOfThumbnailHeight: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_height")
      val _cursorIndexOfThumbnailSize: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_size")
      val _cursorIndexOfAttributes: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes")
      val _cursorIndexOfIsHaveRead: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_have_read")
      val _cursorIndexOfReadCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "read_count")
      val _cursorIndexOfIsHaveTagged: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_have_tagged")
      val _cursorIndexOfReadTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time")
      val _cursorIndexOfCommentCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount")
      val _cursorIndexOfIsPublished: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublished")
      val _cursorIndexOfItemVersion: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "itemVersion")
      val _cursorIndexOfItemDesc: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "item_desc")
      // The list starts sized to the row count and is returned even when empty.
      val _result: MutableList<Solvira> = java.util.ArrayList<Solvira>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: Solvira
        val _tmpGuid: String? = if (_cursor.isNull(_cursorIndexOfGuid)) null else _cursor.getString(_cursorIndexOfGuid)
        val _tmpTitle: String? = if (_cursor.isNull(_cursorIndexOfTitle)) null else _cursor.getString(_cursorIndexOfTitle)
        val _tmpType: KollectionType = SolviraWebKindConverter.fromInt(_cursor.getInt(_cursorIndexOfType))
        val _tmpTags: java.util.ArrayList<SolviraTagRecord>? = SolviraTagRecordListConverter.toTagRecords(if (_cursor.isNull(_cursorIndexOfTags)) null else _cursor.getString(_cursorIndexOfTags))
        val _tmpIsStar: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsStar)
        _tmpIsStar = _tmp != 0
        val _tmpIsArchive: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive)
        _tmpIsArchive = _tmp_1 != 0
        val _tmpIsDirty: Boolean
        val _tmp_2: Int
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty)
        _tmpIsDirty = _tmp_2 != 0
        val _tmpIsNewCollection: Boolean
        val _tmp_3: Int
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsNewCollection)
        _tmpIsNewCollection = _tmp_3 != 0
        val _tmpCollectTime: Long
        _tmpCollectTime = _cursor.getLong(_cursorIndexOfCollectTime)
        val _tmpContentSyncTime: Long
        _tmpContentSyncTime = _cursor.getLong(_cursorIndexOfContentSyncTime)
        val _tmpUpdateTime: Long
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
        val _tmpThumbnail: String? = if (_cursor.isNull(_cursorIndexOfThumbnail)) null else _cursor.getString(_cursorIndexOfThumbnail)
        val _tmpThumbnailWidth: Int?
        if (_cursor.isNull(_cursorIndexOfThumbnailWidth)) {
          _tmpThumbnailWidth = null
        } else {
          _tmpThumbnailWidth = _cursor.getInt(_cursorIndexOfThumbnailWidth)
        }
        val _tmpThumbnailHeight: Int?
        if (_cursor.isNull(_cursorIndexOfThumbnailHeight)) {
          _tmpThumbnailHeight = null
        } else {
          _tmpThumbnailHeight = _cursor.getInt(_cursorIndexOfThumbnailHeight)
        }
        val _tmpThumbnailSize: Long?
        if (_cursor.isNull(_cursorIndexOfThumbnailSize)) {
          _tmpThumbnailSize = null
        } else {
          _tmpThumbnailSize = _cursor.getLong(_cursorIndexOfThumbnailSize)
        }
        val _tmpAttributes: SolviraAttributes = SolviraAttributesConverter.toAttributes(if (_cursor.isNull(_cursorIndexOfAttributes)) null else _cursor.getString(_cursorIndexOfAttributes))!!
        val _tmpIsHaveRead: Boolean
        val _tmp_4: Int
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsHaveRead)
        _tmpIsHaveRead = _tmp_4 != 0
        val _tmpReadCount: Int
        _tmpReadCount = _cursor.getInt(_cursorIndexOfReadCount)
        val _tmpIsHaveTagged: Boolean
        val _tmp_5: Int
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsHaveTagged)
        _tmpIsHaveTagged = _tmp_5 != 0
        val _tmpReadTime: Long
        _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime)
        val _tmpCommentCount: Int
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount)
        val _tmpIsPublished: Boolean
        val _tmp_6: Int
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublished)
        _tmpIsPublished = _tmp_6 != 0
        val _tmpItemVersion: Int?
        if (_cursor.isNull(_cursorIndexOfItemVersion)) {
          _tmpItemVersion = null
        } else {
          _tmpItemVersion = _cursor.getInt(_cursorIndexOfItemVersion)
        }
        val _tmpItemDesc: String? = if (_cursor.isNull(_cursorIndexOfItemDesc)) null else _cursor.getString(_cursorIndexOfItemDesc)
        _item = Solvira(_tmpGuid!!,_tmpTitle!!,_tmpType,_tmpTags,_tmpIsStar,_tmpIsArchive,_tmpIsDirty,_tmpIsNewCollection,_tmpCollectTime,_tmpContentSyncTime,_tmpUpdateTime,_tmpThumbnail,_tmpThumbnailWidth,_tmpThumbnailHeight,_tmpThumbnailSize,_tmpAttributes,_tmpIsHaveRead,_tmpReadCount,_tmpIsHaveTagged,_tmpReadTime,_tmpCommentCount,_tmpIsPublished,_tmpItemVersion,_tmpItemDesc)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns rows that are new (is_new_collection = 1) or dirty (is_dirty = 1). A row with both
   * flags set appears once. The query has no ORDER BY, so the order is whatever SQLite yields.
   */
  public override fun getNewOrDirty(): List<Solvira> {
    val _sql: String = "select * from collections where (`is_new_collection` = 1  or `is_dirty`==1 )"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      val _cursorIndexOfGuid: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "guid")
      val _cursorIndexOfTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "title")
      val _cursorIndexOfType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "type")
      val _cursorIndexOfTags: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tags")
      val _cursorIndexOfIsStar: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_star")
      val _cursorIndexOfIsArchive: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archive")
      val _cursorIndexOfIsDirty: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty")
      val _cursorIndexOfIsNewCollection: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new_collection")
      val _cursorIndexOfCollectTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "collect_time")
      val _cursorIndexOfContentSyncTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "content_time")
      val _cursorIndexOfUpdateTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")
      val _cursorIndexOfThumbnail: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail")
      val _cursorIndexOfThumbnailWidth: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_width")
      val _cursorIndexOfThumbnailHeight: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_height")
      val _cursorIndexOfThumbnailSize: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_size")
      val _cursorIndexOfAttributes: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes")
      val _cursorIndexOfIsHaveRead: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_have_read")
      val _cursorIndexOfReadCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "read_count")
      val _cursorIndexOfIsHaveTagged: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_have_tagged")
      val _cursorIndexOfReadTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time")
      val _cursorIndexOfCommentCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount")
      val _cursorIndexOfIsPublished: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublished")
      val _cursorIndexOfItemVersion: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "itemVersion")
      val _cursorIndexOfItemDesc: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "item_desc")
      // Mapping here is the same as in getNewCollections; only the WHERE clause and the lack of
      // ordering differ.
      val _result: MutableList<Solvira> = java.util.ArrayList<Solvira>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: Solvira
        val _tmpGuid: String? = if (_cursor.isNull(_cursorIndexOfGuid)) null else _cursor.getString(_cursorIndexOfGuid)
        val _tmpTitle: String? = if (_cursor.isNull(_cursorIndexOfTitle)) null else _cursor.getString(_cursorIndexOfTitle)
        val _tmpType: KollectionType = SolviraWebKindConverter.fromInt(_cursor.getInt(_cursorIndexOfType))
        val _tmpTags: java.util.ArrayList<SolviraTagRecord>? = SolviraTagRecordListConverter.toTagRecords(if (_cursor.isNull(_cursorIndexOfTags)) null else _cursor.getString(_cursorIndexOfTags))
        val _tmpIsStar: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsStar)
        _tmpIsStar = _tmp != 0
        val _tmpIsArchive: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive)
        _tmpIsArchive = _tmp_1 != 0
        val _tmpIsDirty: Boolean
        val _tmp_2: Int
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty)
        _tmpIsDirty = _tmp_2 != 0
        val _tmpIsNewCollection: Boolean
        val _tmp_3: Int
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsNewCollection)
        _tmpIsNewCollection = _tmp_3 != 0
        val _tmpCollectTime: Long
        _tmpCollectTime = _cursor.getLong(_cursorIndexOfCollectTime)
        val _tmpContentSyncTime: Long
        _tmpContentSyncTime = _cursor.getLong(_cursorIndexOfContentSyncTime)
        val _tmpUpdateTime: Long
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
        val _tmpThumbnail: String? = if (_cursor.isNull(_cursorIndexOfThumbnail)) null else _cursor.getString(_cursorIndexOfThumbnail)
        val _tmpThumbnailWidth: Int?
        if (_cursor.isNull(_cursorIndexOfThumbnailWidth)) {
          _tmpThumbnailWidth = null
        } else {
          _tmpThumbnailWidth = _cursor.getInt(_cursorIndexOfThumbnailWidth)
        }
        val _tmpThumbnailHeight: Int?
        if (_cursor.isNull(_cursorIndexOfThumbnailHeight)) {
          _tmpThumbnailHeight = null
        } else {
          _tmpThumbnailHeight = _cursor.getInt(_cursorIndexOfThumbnailHeight)
        }
        val _tmpThumbnailSize: Long?
        if (_cursor.isNull(_cursorIndexOfThumbnailSize)) {
          _tmpThumbnailSize = null
        } else {
          _tmpThumbnailSize = _cursor.getLong(_cursorIndexOfThumbnailSize)
        }
        val _tmpAttributes: SolviraAttributes = SolviraAttributesConverter.toAttributes(if (_cursor.isNull(_cursorIndexOfAttributes)) null else _cursor.getString(_cursorIndexOfAttributes))!!
        val _tmpIsHaveRead: Boolean
        val _tmp_4: Int
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsHaveRead)
        _tmpIsHaveRead = _tmp_4 != 0
        val _tmpReadCount: Int
        _tmpReadCount = _cursor.getInt(_cursorIndexOfReadCount)
        val _tmpIsHaveTagged: Boolean
        val _tmp_5: Int
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsHaveTagged)
        _tmpIsHaveTagged = _tmp_5 != 0
        val _tmpReadTime: Long
        _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime)
        val _tmpCommentCount: Int
        _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount)
        val _tmpIsPublished: Boolean
        val _tmp_6: Int
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublished)
        _tmpIsPublished = _tmp_6 != 0
        val _tmpItemVersion: Int?
        if (_cursor.isNull(_cursorIndexOfItemVersion)) {
          _tmpItemVersion = null
        } else {
          _tmpItemVersion = _cursor.getInt(_cursorIndexOfItemVersion)
        }
        val _tmpItemDesc: String? = if (_cursor.isNull(_cursorIndexOfItemDesc)) null else _cursor.getString(_cursorIndexOfItemDesc)
        _item = Solvira(_tmpGuid!!,_tmpTitle!!,_tmpType,_tmpTags,_tmpIsStar,_tmpIsArchive,_tmpIsDirty,_tmpIsNewCollection,_tmpCollectTime,_tmpContentSyncTime,_tmpUpdateTime,_tmpThumbnail,_tmpThumbnailWidth,_tmpThumbnailHeight,_tmpThumbnailSize,_tmpAttributes,_tmpIsHaveRead,_tmpReadCount,_tmpIsHaveTagged,_tmpReadTime,_tmpCommentCount,_tmpIsPublished,_tmpItemVersion,_tmpItemDesc)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * count(*) always returns one row, so the 0 fallback covers only an empty cursor. A null uuid
   * counts 0 because `guid = NULL` matches nothing. The count can exceed 1 only if guid values
   * repeat in the table.
   */
  public override fun countByGuid(uuid: String?): Int {
    val _sql: String = "select count(*) from collections where `guid` = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (uuid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, uuid)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      val _result: Int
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
   * Loads one collection together with its resources and comments. The whole read runs in a
   * transaction, so the parent row and both child queries see the same database state. Returns
   * null when no row matches uuid.
   */
  public override fun getWithRelation(uuid: String?): SolviraWithRelation? {
    val _sql: String = "select * from collections where `guid` = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (uuid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, uuid)
    }
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // true lets DBUtil copy the cursor when needed. This matters here because the cursor is
      // traversed twice: once to collect keys and once to build the result.
      val _cursor: Cursor = DBUtil.query(__db, _statement, true, null)
      try {
        val _cursorIndexOfGuid: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "guid")
        val _cursorIndexOfTitle: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "title")
        val _cursorIndexOfType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "type")
        val _cursorIndexOfTags: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "tags")
        val _cursorIndexOfIsStar: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_star")
        val _cursorIndexOfIsArchive: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_archive")
        val _cursorIndexOfIsDirty: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty")
        val _cursorIndexOfIsNewCollection: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new_collection")
        val _cursorIndexOfCollectTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "collect_time")
        val _cursorIndexOfContentSyncTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "content_time")
        val _cursorIndexOfUpdateTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")
        val _cursorIndexOfThumbnail: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail")
        val _cursorIndexOfThumbnailWidth: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_width")
        val _cursorIndexOfThumbnailHeight: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_height")
        val _cursorIndexOfThumbnailSize: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_size")
        val _cursorIndexOfAttributes: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes")
        val _cursorIndexOfIsHaveRead: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_have_read")
        val _cursorIndexOfReadCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "read_count")
        val _cursorIndexOfIsHaveTagged: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "is_have_tagged")
        val _cursorIndexOfReadTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time")
        val _cursorIndexOfCommentCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount")
        val _cursorIndexOfIsPublished: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublished")
        val _cursorIndexOfItemVersion: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "itemVersion")
        val _cursorIndexOfItemDesc: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "item_desc")
        // Each map gets an empty list per guid seen. loadResources and loadComments then append
        // into those same list objects, so the lists read out later already hold the children.
        val _collectionResourceMap: ArrayMap<String, java.util.ArrayList<SolviraRes>> = ArrayMap<String, java.util.ArrayList<SolviraRes>>()
        val _collectionCommentsMap: ArrayMap<String, java.util.ArrayList<SolviraComment>> =
            ArrayMap<String, java.util.ArrayList<SolviraComment>>()
        // First pass: register each row's guid in both maps. The get-then-put keeps the existing
        // list if the same guid appears on more than one row.
        while (_cursor.moveToNext()) {
          val _tmpKey: String = _cursor.getString(_cursorIndexOfGuid)
          if (_collectionResourceMap.get(_tmpKey) == null) {
            _collectionResourceMap.put(_tmpKey, java.util.ArrayList<SolviraRes>())
          }
          val _tmpKey_1: String = _cursor.getString(_cursorIndexOfGuid)
          if (_collectionCommentsMap.get(_tmpKey_1) == null) {
            _collectionCommentsMap.put(_tmpKey_1, java.util.ArrayList<SolviraComment>())
          }
        }
        // Rewinds to before the first row so the next move lands on row 0. The child loads below
        // use their own cursors and do not move this one.
        _cursor.moveToPosition(-1)
        // Both child loads finish before any entity is built. With the single row matched by guid,
        // each one issues one IN query with one bound key.
        loadResources(_collectionResourceMap)
        loadComments(_collectionCommentsMap)
        val _result: SolviraWithRelation?
        if (_cursor.moveToFirst()) {
          // The parent entity is built only when at least one of its 24 columns is non-null; the
          // condition tests all of them.
          val _solvira: Solvira?
          if (_cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfTags) && _cursor.isNull(_cursorIndexOfIsStar) && _cursor.isNull(_cursorIndexOfIsArchive) && _cursor.isNull(_cursorIndexOfIsDirty) && _cursor.isNull(_cursorIndexOfIsNewCollection) && _cursor.isNull(_cursorIndexOfCollectTime) && _cursor.isNull(_cursorIndexOfContentSyncTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfThumbnail) && _cursor.isNull(_cursorIndexOfThumbnailWidth) && _cursor.isNull(_cursorIndexOfThumbnailHeight) && _cursor.isNull(_cursorIndexOfThumbnailSize) && _cursor.isNull(_cursorIndexOfAttributes) && _cursor.isNull(_cursorIndexOfIsHaveRead) && _cursor.isNull(_cursorIndexOfReadCount) && _cursor.isNull(_cursorIndexOfIsHaveTagged) && _cursor.isNull(_cursorIndexOfReadTime) && _cursor.isNull(_cursorIndexOfCommentCount) && _cursor.isNull(_cursorIndexOfIsPublished) && _cursor.isNull(_cursorIndexOfItemVersion) && _cursor.isNull(_cursorIndexOfItemDesc)) {
            _solvira = null
          } else {
            val _tmpGuid: String? = if (_cursor.isNull(_cursorIndexOfGuid)) null else _cursor.getString(_cursorIndexOfGuid)
            val _tmpTitle: String? = if (_cursor.isNull(_cursorIndexOfTitle)) null else _cursor.getString(_cursorIndexOfTitle)
            val _tmpType: KollectionType = SolviraWebKindConverter.fromInt(_cursor.getInt(_cursorIndexOfType))
            val _tmpTags: java.util.ArrayList<SolviraTagRecord>? = SolviraTagRecordListConverter.toTagRecords(if (_cursor.isNull(_cursorIndexOfTags)) null else _cursor.getString(_cursorIndexOfTags))
            val _tmpIsStar: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfIsStar)
            _tmpIsStar = _tmp != 0
            val _tmpIsArchive: Boolean
            val _tmp_1: Int
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive)
            _tmpIsArchive = _tmp_1 != 0
            val _tmpIsDirty: Boolean
            val _tmp_2: Int
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty)
            _tmpIsDirty = _tmp_2 != 0
            val _tmpIsNewCollection: Boolean
            val _tmp_3: Int
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsNewCollection)
            _tmpIsNewCollection = _tmp_3 != 0
            val _tmpCollectTime: Long
            _tmpCollectTime = _cursor.getLong(_cursorIndexOfCollectTime)
            val _tmpContentSyncTime: Long
            _tmpContentSyncTime = _cursor.getLong(_cursorIndexOfContentSyncTime)
            val _tmpUpdateTime: Long
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
            val _tmpThumbnail: String? = if (_cursor.isNull(_cursorIndexOfThumbnail)) null else _cursor.getString(_cursorIndexOfThumbnail)
            val _tmpThumbnailWidth: Int?
            if (_cursor.isNull(_cursorIndexOfThumbnailWidth)) {
              _tmpThumbnailWidth = null
            } else {
              _tmpThumbnailWidth = _cursor.getInt(_cursorIndexOfThumbnailWidth)
            }
            val _tmpThumbnailHeight: Int?
            if (_cursor.isNull(_cursorIndexOfThumbnailHeight)) {
              _tmpThumbnailHeight = null
            } else {
              _tmpThumbnailHeight = _cursor.getInt(_cursorIndexOfThumbnailHeight)
            }
            val _tmpThumbnailSize: Long?
            if (_cursor.isNull(_cursorIndexOfThumbnailSize)) {
              _tmpThumbnailSize = null
            } else {
              _tmpThumbnailSize = _cursor.getLong(_cursorIndexOfThumbnailSize)
            }
            val _tmpAttributes: SolviraAttributes = SolviraAttributesConverter.toAttributes(if (_cursor.isNull(_cursorIndexOfAttributes)) null else _cursor.getString(_cursorIndexOfAttributes))!!
            val _tmpIsHaveRead: Boolean
            val _tmp_4: Int
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsHaveRead)
            _tmpIsHaveRead = _tmp_4 != 0
            val _tmpReadCount: Int
            _tmpReadCount = _cursor.getInt(_cursorIndexOfReadCount)
            val _tmpIsHaveTagged: Boolean
            val _tmp_5: Int
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsHaveTagged)
            _tmpIsHaveTagged = _tmp_5 != 0
            val _tmpReadTime: Long
            _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime)
            val _tmpCommentCount: Int
            _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount)
            val _tmpIsPublished: Boolean
            val _tmp_6: Int
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublished)
            _tmpIsPublished = _tmp_6 != 0
            val _tmpItemVersion: Int?
            if (_cursor.isNull(_cursorIndexOfItemVersion)) {
              _tmpItemVersion = null
            } else {
              _tmpItemVersion = _cursor.getInt(_cursorIndexOfItemVersion)
            }
            val _tmpItemDesc: String? = if (_cursor.isNull(_cursorIndexOfItemDesc)) null else _cursor.getString(_cursorIndexOfItemDesc)
            _solvira = Solvira(_tmpGuid!!,_tmpTitle!!,_tmpType,_tmpTags,_tmpIsStar,_tmpIsArchive,_tmpIsDirty,_tmpIsNewCollection,_tmpCollectTime,_tmpContentSyncTime,_tmpUpdateTime,_tmpThumbnail,_tmpThumbnailWidth,_tmpThumbnailHeight,_tmpThumbnailSize,_tmpAttributes,_tmpIsHaveRead,_tmpReadCount,_tmpIsHaveTagged,_tmpReadTime,_tmpCommentCount,_tmpIsPublished,_tmpItemVersion,_tmpItemDesc)
          }
          // The map lookup normally finds the list registered in the first pass. The empty-list
          // fallback keeps resources and comments non-null even if it does not.
          val _tmpResourcesCollection: java.util.ArrayList<SolviraRes>
          val _tmpKey_2: String = _cursor.getString(_cursorIndexOfGuid)
          val _tmpResourcesCollection_1: java.util.ArrayList<SolviraRes>? = _collectionResourceMap.get(_tmpKey_2)
          if (_tmpResourcesCollection_1 != null) {
            _tmpResourcesCollection = _tmpResourcesCollection_1
          } else {
            _tmpResourcesCollection = java.util.ArrayList<SolviraRes>()
          }
          val _tmpCommentsCollection: java.util.ArrayList<SolviraComment>
          val _tmpKey_3: String = _cursor.getString(_cursorIndexOfGuid)
          val _tmpCommentsCollection_1: java.util.ArrayList<SolviraComment>? = _collectionCommentsMap.get(_tmpKey_3)
          if (_tmpCommentsCollection_1 != null) {
            _tmpCommentsCollection = _tmpCommentsCollection_1
          } else {
            _tmpCommentsCollection = java.util.ArrayList<SolviraComment>()
          }
          // SolviraWithRelation is filled through its properties after construction. solvira is
          // asserted non-null, and the two child lists may be empty.
          _result = SolviraWithRelation()
          _result.solvira = _solvira!!
          _result.resources = _tmpResourcesCollection
          _result.comments = _tmpCommentsCollection
        } else {
          _result = null
        }
        // Marked successful only once the result is fully built. The inner finally closes the
        // cursor and releases the query, and then the outer finally ends the transaction.
        __db.setTransactionSuccessful()
        return _result
      } finally {
        _cursor.close()
        _statement.release()
      }
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * This fills the lists in the map with collection_res rows whose solvira_guid is one of its
   * keys. An empty map returns at once without a query.
   */
  private fun loadResources(map: ArrayMap<String, java.util.ArrayList<SolviraRes>>): Unit {
    // The key set comes from the map itself, so the bind order below follows the map's iteration
    // order.
    val __keySet: Set<String> = map.keys
    if (__keySet.isEmpty()) {
      return
    }
    // Large key sets are loaded in chunks of 999 to stay within SQLite's bind-argument limit.
    if (map.size > 999) {
      // Keys are copied into inner maps of up to 999 entries, each carrying its existing list
      // object, and every full inner map is loaded recursively. With 2,500 keys this makes three
      // queries: 999 and 999 inside the loop, then the remaining 502 after it.
      var _tmpInnerMap: ArrayMap<String, java.util.ArrayList<SolviraRes>> = ArrayMap<String, java.util.ArrayList<SolviraRes>>(999)
      var _mapIndex: Int = 0
      var _tmpIndex: Int = 0
      val _limit: Int = map.size
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(map.keyAt(_mapIndex), map.valueAt(_mapIndex))
        _mapIndex++
        _tmpIndex++
        if (_tmpIndex == 999) {
          loadResources(_tmpInnerMap)
          // A fresh map is started instead of clearing the old one. The lists inside were already
          // filled and are still referenced by the outer map.
          _tmpInnerMap = ArrayMap(999)
          _tmpIndex = 0
        }
      }
      if (_tmpIndex > 0) {
        loadResources(_tmpInnerMap)
      }
      return
    }
    // Builds an IN clause with one placeholder per key. For example, three keys give `IN (?,?,?)`
    // and bindings numbered 1 to 3.
    val _stringBuilder: StringBuilder = StringUtil.newStringBuilder()
    _stringBuilder.append("SELECT `guid`,`solvira_guid`,`hash`,`mime`,`length`,`fileName`,`extension`,`width`,`height`,`is_dirty`,`is_active` FROM `collection_res` WHERE `solvira_guid` IN (")
    val _inputSize: Int = __keySet.size
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 0 + _inputSize
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    // Keys are bound in set order starting at index 1, so the number of bindings equals the number
    // of placeholders.
    for (_item: String? in __keySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    // No transaction is opened here. When reached from getWithRelation, the query runs inside that
    // method's transaction.
    val _cursor: Cursor = DBUtil.query(__db, _stmt, false, null)
    try {
      // If the result has no solvira_guid column, the method returns with every list left empty
      // rather than failing.
      val _itemKeyIndex: Int = CursorUtil.getColumnIndex(_cursor, "solvira_guid")
      if (_itemKeyIndex == -1) {
        return
      }
      // These fixed indexes depend on the column order of the SELECT built above, with guid at 0
      // and solvira_guid at 1. Reordering or inserting a column in that SELECT means
      // renumbering all of them.
      val _cursorIndexOfSolviraGuid: Int = 1
      val _cursorIndexOfHash: Int = 2
      val _cursorIndexOfMime: Int = 3
      val _cursorIndexOfLength: Int = 4
      val _cursorIndexOfFileName: Int = 5
      val _cursorIndexOfExtension: Int = 6
      val _cursorIndexOfWidth: Int = 7
      val _cursorIndexOfHeight: Int = 8
      val _cursorIndexOfIsDirty: Int = 9
      val _cursorIndexOfIsActive: Int = 10
      while (_cursor.moveToNext()) {
        // The key column is read as a non-null String, and its value selects which parent list
        // receives the row.
        val _tmpKey: String = _cursor.getString(_itemKeyIndex)
        // A row whose solvira_guid is not a key of this map is skipped, so each chunk only
        // fills its own lists.
        val _tmpRelation: java.util.ArrayList<SolviraRes>? = map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: SolviraRes
          val _tmpGuid: String?
          if (_cursor.isNull(0)) {
            _tmpGuid = null
          } else {
            _tmpGuid = _cursor.getString(0)
          }
          val _tmpSolviraGuid: String?
          if (_cursor.isNull(_cursorIndexOfSolviraGuid)) {
            _tmpSolviraGuid = null
          } else {
            _tmpSolviraGuid = _cursor.getString(_cursorIndexOfSolviraGuid)
          }
          val _tmpHash: String?
          if (_cursor.isNull(_cursorIndexOfHash)) {
            _tmpHash = null
          } else {
            _tmpHash = _cursor.getString(_cursorIndexOfHash)
          }
          val _tmpMime: String?
          if (_cursor.isNull(_cursorIndexOfMime)) {
            _tmpMime = null
          } else {
            _tmpMime = _cursor.getString(_cursorIndexOfMime)
          }
          val _tmpLength: Long
          // length has no NULL check and is read with getLong as a required value.
          _tmpLength = _cursor.getLong(_cursorIndexOfLength)
          val _tmpFileName: String?
          if (_cursor.isNull(_cursorIndexOfFileName)) {
            _tmpFileName = null
          } else {
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName)
          }
          val _tmpExtension: String?
          if (_cursor.isNull(_cursorIndexOfExtension)) {
            _tmpExtension = null
          } else {
            _tmpExtension = _cursor.getString(_cursorIndexOfExtension)
          }
          val _tmpWidth: Int?
          if (_cursor.isNull(_cursorIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth)
          }
          val _tmpHeight: Int?
          if (_cursor.isNull(_cursorIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight)
          }
          // is_dirty and is_active are nullable: NULL stays null, 0 becomes false and any other
          // value true, so the Boolean? keeps three states.
          val _tmp: Int?
          if (_cursor.isNull(_cursorIndexOfIsDirty)) {
            _tmp = null
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfIsDirty)
          }
          val _tmpIsDirty: Boolean?
          if (_tmp == null) {
            _tmpIsDirty = null
          } else {
            _tmpIsDirty = _tmp != 0
          }
          val _tmp_1: Int?
          if (_cursor.isNull(_cursorIndexOfIsActive)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive)
          }
          val _tmpIsActive: Boolean?
          if (_tmp_1 == null) {
            _tmpIsActive = null
          } else {
            _tmpIsActive = _tmp_1 != 0
          }
          // guid, solvira_guid, hash, mime, fileName and extension are asserted non-null. Width,
          // height and the two flags may stay null in SolviraRes.
          _item_1 = SolviraRes(_tmpGuid!!,_tmpSolviraGuid!!,_tmpHash!!,_tmpMime!!,_tmpLength,_tmpFileName!!,_tmpExtension!!,_tmpWidth,_tmpHeight,_tmpIsDirty,_tmpIsActive)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _cursor.close()
    }
  }

  /**
   * This fills the lists in the map with collection_comment rows whose solvira_guid matches a
   * key. An empty map issues no query.
   */
  private fun loadComments(map: ArrayMap<String, java.util.ArrayList<SolviraComment>>): Unit {
    val __keySet: Set<String> = map.keys
    if (__keySet.isEmpty()) {
      return
    }
    // Large key sets are loaded in chunks of 999 to stay within SQLite's bind-argument limit.
    if (map.size > 999) {
      // Chunking works as in loadResources. Each inner map shares its list objects with this map,
      // so filling a chunk fills the caller's lists.
      var _tmpInnerMap: ArrayMap<String, java.util.ArrayList<SolviraComment>> = ArrayMap<String, java.util.ArrayList<SolviraComment>>(999)
      var _mapIndex: Int = 0
      var _tmpIndex: Int = 0
      val _limit: Int = map.size
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(map.keyAt(_mapIndex), map.valueAt(_mapIndex))
        _mapIndex++
        _tmpIndex++
        if (_tmpIndex == 999) {
          loadComments(_tmpInnerMap)
          _tmpInnerMap = ArrayMap(999)
          _tmpIndex = 0
        }
      }
      if (_tmpIndex > 0) {
        loadComments(_tmpInnerMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringUtil.newStringBuilder()
    // One placeholder per guid key is appended after this prefix, and the closing parenthesis
    // follows.
    _stringBuilder.append("SELECT `guid`,`solvira_guid`,`state`,`update_time`,`comment_create_time`,`serialize_selection`,`selection`,`tags`,`itemTitle` FROM `collection_comment` WHERE `solvira_guid` IN (")
    val _inputSize: Int = __keySet.size
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 0 + _inputSize
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String? in __keySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    val _cursor: Cursor = DBUtil.query(__db, _stmt, false, null)
    try {
      // Without a solvira_guid column, rows cannot be matched to parents, so every comment list
      // stays empty.
      val _itemKeyIndex: Int = CursorUtil.getColumnIndex(_cursor, "solvira_guid")
      if (_itemKeyIndex == -1) {
        return
      }
      // These positions follow the nine columns of the SELECT above, guid at 0 through itemTitle
      // at 8. Reordering that SELECT means renumbering them.
      val _cursorIndexOfGuid: Int = 0
      val _cursorIndexOfSolviraGuid: Int = 1
      val _cursorIndexOfState: Int = 2
      val _cursorIndexOfUpdateTime: Int = 3
      val _cursorIndexOfCommentCreateTime: Int = 4
      val _cursorIndexOfSerializeSelection: Int = 5
      val _cursorIndexOfSelection: Int = 6
      val _cursorIndexOfTags: Int = 7
      val _cursorIndexOfItemTitle: Int = 8
      while (_cursor.moveToNext()) {
        val _tmpKey: String = _cursor.getString(_itemKeyIndex)
        // Rows whose solvira_guid is not in this map are ignored, so only the lists of the
        // current chunk are filled.
        val _tmpRelation: java.util.ArrayList<SolviraComment>? = map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: SolviraComment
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
          // The stored integer state becomes a CommentState through SolviraKindConverter. The
          // column is read with getInt and has no NULL check.
          _tmpState = SolviraKindConverter.fromInt(_tmp)
          // Both timestamps are read with getLong as required values, with no NULL handling.
          val _tmpUpdateTime: Long
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
          val _tmpCommentCreateTime: Long
          _tmpCommentCreateTime = _cursor.getLong(_cursorIndexOfCommentCreateTime)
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
          // Comment tags use the same serialized form as the collection tags column, through
          // SolviraTagRecordListConverter.
          val _tmpTags: java.util.ArrayList<SolviraTagRecord>? = SolviraTagRecordListConverter.toTagRecords(if (_cursor.isNull(_cursorIndexOfTags)) null else _cursor.getString(_cursorIndexOfTags))
          val _tmpItemTitle: String?
          if (_cursor.isNull(_cursorIndexOfItemTitle)) {
            _tmpItemTitle = null
          } else {
            _tmpItemTitle = _cursor.getString(_cursorIndexOfItemTitle)
          }
          // serialize_selection and tags may be null in the comment. guid, solvira_guid, selection
          // and itemTitle are asserted non-null.
          _item_1 = SolviraComment(_tmpGuid!!,_tmpSolviraGuid!!,_tmpState,_tmpUpdateTime,_tmpCommentCreateTime,_tmpSerializeSelection,_tmpSelection!!,_tmpTags,_tmpItemTitle!!)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _cursor.close()
    }
  }

  /**
   * Maps the cursor's current row to a Solvira by looking each column up by name, so column order
   * does not matter. An absent column becomes null for nullable fields, false for flags and 0 for
   * numbers. guid, title, type and attributes are asserted non-null at the end, so those four
   * columns must be present and hold usable values.
   */
  private fun readSolvira(_cursor: Cursor): Solvira {
    // Cursor.getColumnIndex returns -1 for a missing column instead of throwing, and every branch
    // below tests for that before reading.
    val _cursorIndexOfGuid: Int = _cursor.getColumnIndex("guid")
    val _cursorIndexOfTitle: Int = _cursor.getColumnIndex("title")
    val _cursorIndexOfType: Int = _cursor.getColumnIndex("type")
    val _cursorIndexOfTags: Int = _cursor.getColumnIndex("tags")
    val _cursorIndexOfIsStar: Int = _cursor.getColumnIndex("is_star")
    val _cursorIndexOfIsArchive: Int = _cursor.getColumnIndex("is_archive")
    val _cursorIndexOfIsDirty: Int = _cursor.getColumnIndex("is_dirty")
    val _cursorIndexOfIsNewCollection: Int = _cursor.getColumnIndex("is_new_collection")
    val _cursorIndexOfCollectTime: Int = _cursor.getColumnIndex("collect_time")
    val _cursorIndexOfContentSyncTime: Int = _cursor.getColumnIndex("content_time")
    val _cursorIndexOfUpdateTime: Int = _cursor.getColumnIndex("update_time")
    val _cursorIndexOfThumbnail: Int = _cursor.getColumnIndex("thumbnail")
    val _cursorIndexOfThumbnailWidth: Int = _cursor.getColumnIndex("thumbnail_width")
    val _cursorIndexOfThumbnailHeight: Int = _cursor.getColumnIndex("thumbnail_height")
    val _cursorIndexOfThumbnailSize: Int = _cursor.getColumnIndex("thumbnail_size")
    val _cursorIndexOfAttributes: Int = _cursor.getColumnIndex("attributes")
    val _cursorIndexOfIsHaveRead: Int = _cursor.getColumnIndex("is_have_read")
    val _cursorIndexOfReadCount: Int = _cursor.getColumnIndex("read_count")
    val _cursorIndexOfIsHaveTagged: Int = _cursor.getColumnIndex("is_have_tagged")
    val _cursorIndexOfReadTime: Int = _cursor.getColumnIndex("read_time")
    val _cursorIndexOfCommentCount: Int = _cursor.getColumnIndex("commentCount")
    val _cursorIndexOfIsPublished: Int = _cursor.getColumnIndex("isPublished")
    val _cursorIndexOfItemVersion: Int = _cursor.getColumnIndex("itemVersion")
    val _cursorIndexOfItemDesc: Int = _cursor.getColumnIndex("item_desc")
    val _tmpGuid: String?
    if (_cursorIndexOfGuid == -1 || _cursor.isNull(_cursorIndexOfGuid)) {
      _tmpGuid = null
    } else {
      _tmpGuid = _cursor.getString(_cursorIndexOfGuid)
    }
    val _tmpTitle: String?
    if (_cursorIndexOfTitle == -1 || _cursor.isNull(_cursorIndexOfTitle)) {
      _tmpTitle = null
    } else {
      _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
    }
    // type is tested only for absence. When its column exists, it is read with getInt and passed
    // to fromInt without a NULL check.
    val _tmpType: KollectionType?
    if (_cursorIndexOfType == -1) {
      _tmpType = null
    } else {
      _tmpType = SolviraWebKindConverter.fromInt(_cursor.getInt(_cursorIndexOfType))
    }
    val _tmpTags: java.util.ArrayList<SolviraTagRecord>?
    if (_cursorIndexOfTags == -1) {
      _tmpTags = null
    } else {
      _tmpTags = SolviraTagRecordListConverter.toTagRecords(if (_cursor.isNull(_cursorIndexOfTags)) null else _cursor.getString(_cursorIndexOfTags))
    }
    val _tmpIsStar: Boolean
    if (_cursorIndexOfIsStar == -1) {
      _tmpIsStar = false
    } else {
      val _tmp: Int
      _tmp = _cursor.getInt(_cursorIndexOfIsStar)
      _tmpIsStar = _tmp != 0
    }
    val _tmpIsArchive: Boolean
    if (_cursorIndexOfIsArchive == -1) {
      _tmpIsArchive = false
    } else {
      val _tmp_1: Int
      _tmp_1 = _cursor.getInt(_cursorIndexOfIsArchive)
      _tmpIsArchive = _tmp_1 != 0
    }
    val _tmpIsDirty: Boolean
    if (_cursorIndexOfIsDirty == -1) {
      _tmpIsDirty = false
    } else {
      val _tmp_2: Int
      _tmp_2 = _cursor.getInt(_cursorIndexOfIsDirty)
      _tmpIsDirty = _tmp_2 != 0
    }
    val _tmpIsNewCollection: Boolean
    if (_cursorIndexOfIsNewCollection == -1) {
      _tmpIsNewCollection = false
    } else {
      val _tmp_3: Int
      _tmp_3 = _cursor.getInt(_cursorIndexOfIsNewCollection)
      _tmpIsNewCollection = _tmp_3 != 0
    }
    // A missing timestamp column defaults to 0L. That is the value getRecentlyRead's read_time > 0
    // filter excludes.
    val _tmpCollectTime: Long
    if (_cursorIndexOfCollectTime == -1) {
      _tmpCollectTime = 0L
    } else {
      _tmpCollectTime = _cursor.getLong(_cursorIndexOfCollectTime)
    }
    val _tmpContentSyncTime: Long
    if (_cursorIndexOfContentSyncTime == -1) {
      _tmpContentSyncTime = 0L
    } else {
      _tmpContentSyncTime = _cursor.getLong(_cursorIndexOfContentSyncTime)
    }
    val _tmpUpdateTime: Long
    if (_cursorIndexOfUpdateTime == -1) {
      _tmpUpdateTime = 0L
    } else {
      _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
    }
    val _tmpThumbnail: String?
    if (_cursorIndexOfThumbnail == -1 || _cursor.isNull(_cursorIndexOfThumbnail)) {
      _tmpThumbnail = null
    } else {
      _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail)
    }
    val _tmpThumbnailWidth: Int?
    if (_cursorIndexOfThumbnailWidth == -1 || _cursor.isNull(_cursorIndexOfThumbnailWidth)) {
      _tmpThumbnailWidth = null
    } else {
      _tmpThumbnailWidth = _cursor.getInt(_cursorIndexOfThumbnailWidth)
    }
    val _tmpThumbnailHeight: Int?
    if (_cursorIndexOfThumbnailHeight == -1 || _cursor.isNull(_cursorIndexOfThumbnailHeight)) {
      _tmpThumbnailHeight = null
    } else {
      _tmpThumbnailHeight = _cursor.getInt(_cursorIndexOfThumbnailHeight)
    }
    val _tmpThumbnailSize: Long?
    if (_cursorIndexOfThumbnailSize == -1 || _cursor.isNull(_cursorIndexOfThumbnailSize)) {
      _tmpThumbnailSize = null
    } else {
      _tmpThumbnailSize = _cursor.getLong(_cursorIndexOfThumbnailSize)
    }
    // When the attributes column is present but NULL, toAttributes receives null. Its result must
    // still be non-null to pass the final assertion.
    val _tmpAttributes: SolviraAttributes?
    if (_cursorIndexOfAttributes == -1) {
      _tmpAttributes = null
    } else {
      _tmpAttributes = SolviraAttributesConverter.toAttributes(if (_cursor.isNull(_cursorIndexOfAttributes)) null else _cursor.getString(_cursorIndexOfAttributes))
    }
    val _tmpIsHaveRead: Boolean
    if (_cursorIndexOfIsHaveRead == -1) {
      _tmpIsHaveRead = false
    } else {
      val _tmp_4: Int
      _tmp_4 = _cursor.getInt(_cursorIndexOfIsHaveRead)
      _tmpIsHaveRead = _tmp_4 != 0
    }
    val _tmpReadCount: Int
    if (_cursorIndexOfReadCount == -1) {
      _tmpReadCount = 0
    } else {
      _tmpReadCount = _cursor.getInt(_cursorIndexOfReadCount)
    }
    val _tmpIsHaveTagged: Boolean
    if (_cursorIndexOfIsHaveTagged == -1) {
      _tmpIsHaveTagged = false
    } else {
      val _tmp_5: Int
      _tmp_5 = _cursor.getInt(_cursorIndexOfIsHaveTagged)
      _tmpIsHaveTagged = _tmp_5 != 0
    }
    val _tmpReadTime: Long
    if (_cursorIndexOfReadTime == -1) {
      _tmpReadTime = 0L
    } else {
      _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime)
    }
    val _tmpCommentCount: Int
    if (_cursorIndexOfCommentCount == -1) {
      _tmpCommentCount = 0
    } else {
      _tmpCommentCount = _cursor.getInt(_cursorIndexOfCommentCount)
    }
    val _tmpIsPublished: Boolean
    if (_cursorIndexOfIsPublished == -1) {
      _tmpIsPublished = false
    } else {
      val _tmp_6: Int
      _tmp_6 = _cursor.getInt(_cursorIndexOfIsPublished)
      _tmpIsPublished = _tmp_6 != 0
    }
    val _tmpItemVersion: Int?
    if (_cursorIndexOfItemVersion == -1 || _cursor.isNull(_cursorIndexOfItemVersion)) {
      _tmpItemVersion = null
    } else {
      _tmpItemVersion = _cursor.getInt(_cursorIndexOfItemVersion)
    }
    val _tmpItemDesc: String?
    if (_cursorIndexOfItemDesc == -1 || _cursor.isNull(_cursorIndexOfItemDesc)) {
      _tmpItemDesc = null
    } else {
      _tmpItemDesc = _cursor.getString(_cursorIndexOfItemDesc)
    }
    // The argument order is the same as in the entity constructor calls in get, getRecentlyRead,
    // getNewCollections, getNewOrDirty and getWithRelation.
    return Solvira(_tmpGuid!!,_tmpTitle!!,_tmpType!!,_tmpTags,_tmpIsStar,_tmpIsArchive,_tmpIsDirty,_tmpIsNewCollection,_tmpCollectTime,_tmpContentSyncTime,_tmpUpdateTime,_tmpThumbnail,_tmpThumbnailWidth,_tmpThumbnailHeight,_tmpThumbnailSize,_tmpAttributes!!,_tmpIsHaveRead,_tmpReadCount,_tmpIsHaveTagged,_tmpReadTime,_tmpCommentCount,_tmpIsPublished,_tmpItemVersion,_tmpItemDesc)
  }
}
