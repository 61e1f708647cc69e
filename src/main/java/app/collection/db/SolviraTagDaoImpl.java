/*
 * Stores and queries rows of the solvira_tag table, where each tag points to a parent tag and a
 * root tag by id and carries an is_deleted flag that most reads filter on. Each public read binds
 * its arguments to a pooled query object, walks a cursor, then closes the cursor and releases the
 * statement in a finally block. searchByName is the one read that resolves relations: it gathers
 * parent and root ids from its own result, loads those tags through the private fetch helper in IN
 * queries split to the bind limit, and pairs them into SolviraRelationNode objects. Writes run on
 * the single database handle passed to the constructor and are insert-or-replace,
 * update-or-replace or delete by tag_id.
 */
package app.collection.db;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evernote.android.room.entity.SolviraRelationNode;
import com.evernote.android.room.entity.SolviraTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Each read builds SolviraTag from the thirteen table columns and sets level separately. Writes
 * go through the insert, update and delete adapters, each inside its own transaction.
 */
public final class SolviraTagDaoImpl implements SolviraTagDao {
  /**
   * The database handle that every adapter and query in this class runs on; the adapters are bound
   * to it at construction, so one instance serves exactly one database.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole SolviraTag with INSERT OR REPLACE, so a uniqueness conflict replaces the stored
   * row instead of failing; insertEntity, insertAll and insertOrReplace all go through it.
   */
  private final EntityInsertionAdapter<SolviraTag> __insertionAdapterOfSolviraTag;

  /**
   * Deletes by tag_id alone; every other field of the passed tag is ignored, so a tag object only
   * needs its id set to remove the row.
   */
  private final EntityDeletionOrUpdateAdapter<SolviraTag> __deletionAdapterOfSolviraTag;

  /**
   * Rewrites all thirteen columns of the row whose tag_id matches the passed tag; used by
   * updateEntity.
   */
  private final EntityDeletionOrUpdateAdapter<SolviraTag> __updateAdapterOfSolviraTag;

  /**
   * Builds the three adapters once; each supplies its SQL text and a bind method that maps getter
   * values to 1-based statement parameters in the same order as that SQL's column list.
   */
  public SolviraTagDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSolviraTag = new EntityInsertionAdapter<SolviraTag>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `solvira_tag` (`level`,`tag_id`,`parent_id`,`root_id`,`tag_emoji`,`tag_name`,`pin_yin_name`,`is_stick`,`item_total`,`create_time`,`stick_date`,`update_time`,`is_deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SolviraTag value) {
        // Parameter positions follow the column list in the SQL above: level is 1, tag_id 2, and
        // so on to is_deleted at 13; reordering either side stores values in the wrong columns
        // without any error.
        stmt.bindLong(1, value.getLevel());
        stmt.bindLong(2, value.getTagId());
        stmt.bindLong(3, value.getParentId());
        stmt.bindLong(4, value.getRootId());
        // The three text columns may be null, and bindString does not accept null, so a null field
        // is bound as SQL NULL instead.
        if (value.getTagEmoji() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTagEmoji());
        }
        if (value.getTagName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTagName());
        }
        if (value.getPinYinName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPinYinName());
        }
        // is_stick and is_deleted are written as integers; the reads below treat is_deleted = 0 as
        // a live tag.
        stmt.bindLong(8, value.isStick());
        stmt.bindLong(9, value.getItemTotal());
        stmt.bindLong(10, value.getCreated());
        stmt.bindLong(11, value.getStickDate());
        stmt.bindLong(12, value.getUpdated());
        stmt.bindLong(13, value.isDeleted());
      }
    };
    this.__deletionAdapterOfSolviraTag = new EntityDeletionOrUpdateAdapter<SolviraTag>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `solvira_tag` WHERE `tag_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SolviraTag value) {
        stmt.bindLong(1, value.getTagId());
      }
    };
    this.__updateAdapterOfSolviraTag = new EntityDeletionOrUpdateAdapter<SolviraTag>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE means that if the new values collide with a unique constraint held by
        // another row, SQLite deletes that other row instead of failing the update.
        return "UPDATE OR REPLACE `solvira_tag` SET `level` = ?,`tag_id` = ?,`parent_id` = ?,`root_id` = ?,`tag_emoji` = ?,`tag_name` = ?,`pin_yin_name` = ?,`is_stick` = ?,`item_total` = ?,`create_time` = ?,`stick_date` = ?,`update_time` = ?,`is_deleted` = ? WHERE `tag_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SolviraTag value) {
        // Same thirteen-parameter order as the insert binding; keep the two in step when a column
        // is added.
        stmt.bindLong(1, value.getLevel());
        stmt.bindLong(2, value.getTagId());
        stmt.bindLong(3, value.getParentId());
        stmt.bindLong(4, value.getRootId());
        if (value.getTagEmoji() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTagEmoji());
        }
        if (value.getTagName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTagName());
        }
        if (value.getPinYinName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPinYinName());
        }
        stmt.bindLong(8, value.isStick());
        stmt.bindLong(9, value.getItemTotal());
        stmt.bindLong(10, value.getCreated());
        stmt.bindLong(11, value.getStickDate());
        stmt.bindLong(12, value.getUpdated());
        stmt.bindLong(13, value.isDeleted());
        // The 14th parameter is the WHERE key. Because tag_id is also set from the same getter,
        // this path never moves a row to a new id, and a tag whose id has no row updates nothing
        // and raises no error.
        stmt.bindLong(14, value.getTagId());
      }
    };
  }

  /**
   * Fills a map whose keys are tag ids, with values starting as null, with the tags loaded for
   * those ids; ids with no row in the table keep a null value. Rows are matched by tag_id without
   * regard to is_deleted, so soft-deleted tags are returned too.
   */
  private void __fetchRelationshipkollectionTagAscomEvernoteAndroidRoomEntitySolviraTag(
      final LongSparseArray<SolviraTag> _map) {
    // Nothing to look up; returning here also avoids building an IN list with no placeholders.
    if (_map.isEmpty()) {
      return;
    }
    // split large key sets into chunks that fit the bind parameter limit
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // An oversized key set is copied key by key into chunk maps of at most the limit, each chunk
      // resolved by a recursive call and merged back with putAll so the null values in _map are
      // replaced. Example: with 2.5 times the limit, two full chunks are fetched inside the loop
      // and the remaining half chunk by the check after it.
      LongSparseArray<SolviraTag> _tmpInnerMap = new LongSparseArray<SolviraTag>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        // When a chunk reaches the limit it is fetched, copied into _map, and swapped for a fresh
        // map so later keys do not query earlier ones again.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipkollectionTagAscomEvernoteAndroidRoomEntitySolviraTag(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<SolviraTag>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the last partial chunk; _tmpIndex is 0 here only when the key count is an exact
      // multiple of the limit.
      if (_tmpIndex > 0) {
        __fetchRelationshipkollectionTagAscomEvernoteAndroidRoomEntitySolviraTag(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      // The chunked path has already filled _map, so the single-query code below must not run.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder per key, so for keys {3, 8} the statement ends "IN (?,?)" with 3 and 8 bound
    // in key order.
    _stringBuilder.append("SELECT `level`,`tag_id`,`parent_id`,`root_id`,`tag_emoji`,`tag_name`,`pin_yin_name`,`is_stick`,`item_total`,`create_time`,`stick_date`,`update_time`,`is_deleted` FROM `solvira_tag` WHERE `tag_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, matching the placeholders one to one.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "tag_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions are used because they match the explicit column order of the SELECT built
      // above, not a lookup by name.
      final int _cursorIndexOfLevel = 0;
      final int _cursorIndexOfTagId = 1;
      final int _cursorIndexOfParentId = 2;
      final int _cursorIndexOfRootId = 3;
      final int _cursorIndexOfTagEmoji = 4;
      final int _cursorIndexOfTagName = 5;
      final int _cursorIndexOfPinYinName = 6;
      final int _cursorIndexOfIsStick = 7;
      final int _cursorIndexOfItemTotal = 8;
      final int _cursorIndexOfCreated = 9;
      final int _cursorIndexOfStickDate = 10;
      final int _cursorIndexOfUpdated = 11;
      final int _cursorIndexOfIsDeleted = 12;
      while (_cursor.moveToNext()) {
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only ids that were requested are stored, which keeps the map's key set equal to the set
        // it was called with.
        if (!_map.containsKey(_tmpKey)) {
          continue;
        }
        final long _tmpTagId;
        _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final long _tmpRootId;
        _tmpRootId = _cursor.getLong(_cursorIndexOfRootId);
        final String _tmpTagEmoji;
        if (_cursor.isNull(_cursorIndexOfTagEmoji)) {
          _tmpTagEmoji = null;
        } else {
          _tmpTagEmoji = _cursor.getString(_cursorIndexOfTagEmoji);
        }
        final String _tmpTagName;
        if (_cursor.isNull(_cursorIndexOfTagName)) {
          _tmpTagName = null;
        } else {
          _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        }
        final String _tmpPinYinName;
        if (_cursor.isNull(_cursorIndexOfPinYinName)) {
          _tmpPinYinName = null;
        } else {
          _tmpPinYinName = _cursor.getString(_cursorIndexOfPinYinName);
        }
        final int _tmpIsStick;
        _tmpIsStick = _cursor.getInt(_cursorIndexOfIsStick);
        final int _tmpItemTotal;
        _tmpItemTotal = _cursor.getInt(_cursorIndexOfItemTotal);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        final long _tmpStickDate;
        _tmpStickDate = _cursor.getLong(_cursorIndexOfStickDate);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        final int _tmpIsDeleted;
        _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        final SolviraTag _item_1;
        // The constructor takes twelve values; level is not among them and is set right after.
        _item_1 = new SolviraTag(_tmpTagId,_tmpParentId,_tmpRootId,_tmpTagEmoji,_tmpTagName,_tmpPinYinName,_tmpIsStick,_tmpItemTotal,_tmpCreated,_tmpStickDate,_tmpUpdated,_tmpIsDeleted);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        _item_1.setLevel(_tmpLevel);
        // Replaces the null placeholder for this id with the loaded tag.
        _map.put(_tmpKey, _item_1);
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns one page of live tags whose name contains name, ordered by tag_name, each wrapped with
   * its parent and root tags. A null name binds NULL, and LIKE against NULL matches nothing, so
   * the result is empty; % and _ inside name act as LIKE wildcards. SQLite's "limit offset, count"
   * form takes the offset first, so offset 20 and limit 10 return the 21st to 30th matches.
   */
  @Override
  public List<SolviraRelationNode> searchByName(final String name, final int offset,
      final int limit) {
    final String _sql = "select * from solvira_tag where tag_name like '%' || ? || '%' and is_deleted = 0 order by tag_name limit ? , ?";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    // Room's guard against running this blocking query from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfRootId = CursorUtil.getColumnIndexOrThrow(_cursor, "root_id");
      final int _cursorIndexOfTagEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_emoji");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_name");
      final int _cursorIndexOfPinYinName = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_yin_name");
      final int _cursorIndexOfIsStick = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stick");
      final int _cursorIndexOfItemTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "item_total");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfStickDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stick_date");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      // One id set per relation; a key mapped to null marks an id still to be loaded, and an id
      // shared by many results is queried once. Example: two hits both with parent 5 and root 1
      // give {5} and {1}, so each lookup runs one IN query with one placeholder.
      final LongSparseArray<SolviraTag> _collectionParent = new LongSparseArray<SolviraTag>();
      final LongSparseArray<SolviraTag> _collectionRoot = new LongSparseArray<SolviraTag>();
      // First pass only collects ids; the nodes are built in the second pass.
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_cursorIndexOfParentId)) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfParentId);
          _collectionParent.put(_tmpKey, null);
        }
        if (!_cursor.isNull(_cursorIndexOfRootId)) {
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfRootId);
          _collectionRoot.put(_tmpKey_1, null);
        }
      }
      // Rewinds to before the first row so the second loop's first moveToNext lands on row 0
      // again; without this the second pass would see no rows.
      _cursor.moveToPosition(-1);
      // Both lookups must finish before the second pass, which reads the filled maps. Neither
      // lookup filters is_deleted, so a soft-deleted parent or root is still attached to a live
      // tag.
      __fetchRelationshipkollectionTagAscomEvernoteAndroidRoomEntitySolviraTag(_collectionParent);
      __fetchRelationshipkollectionTagAscomEvernoteAndroidRoomEntitySolviraTag(_collectionRoot);
      // Sized to the row count, since each result row becomes exactly one node.
      final List<SolviraRelationNode> _result = new ArrayList<SolviraRelationNode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SolviraTag _tmpSelf;
        if (_cursor.isNull(_cursorIndexOfLevel) && _cursor.isNull(_cursorIndexOfTagId) && _cursor.isNull(_cursorIndexOfParentId) && _cursor.isNull(_cursorIndexOfRootId) && _cursor.isNull(_cursorIndexOfTagEmoji) && _cursor.isNull(_cursorIndexOfTagName) && _cursor.isNull(_cursorIndexOfPinYinName) && _cursor.isNull(_cursorIndexOfIsStick) && _cursor.isNull(_cursorIndexOfItemTotal) && _cursor.isNull(_cursorIndexOfCreated) && _cursor.isNull(_cursorIndexOfStickDate) && _cursor.isNull(_cursorIndexOfUpdated) && _cursor.isNull(_cursorIndexOfIsDeleted)) {
          _tmpSelf = null;
        } else {
          final long _tmpTagId;
          _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
          final long _tmpParentId;
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
          final long _tmpRootId;
          _tmpRootId = _cursor.getLong(_cursorIndexOfRootId);
          final String _tmpTagEmoji;
          if (_cursor.isNull(_cursorIndexOfTagEmoji)) {
            _tmpTagEmoji = null;
          } else {
            _tmpTagEmoji = _cursor.getString(_cursorIndexOfTagEmoji);
          }
          final String _tmpTagName;
          if (_cursor.isNull(_cursorIndexOfTagName)) {
            _tmpTagName = null;
          } else {
            _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
          }
          final String _tmpPinYinName;
          if (_cursor.isNull(_cursorIndexOfPinYinName)) {
            _tmpPinYinName = null;
          } else {
            _tmpPinYinName = _cursor.getString(_cursorIndexOfPinYinName);
          }
          final int _tmpIsStick;
          _tmpIsStick = _cursor.getInt(_cursorIndexOfIsStick);
          final int _tmpItemTotal;
          _tmpItemTotal = _cursor.getInt(_cursorIndexOfItemTotal);
          final long _tmpCreated;
          _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
          final long _tmpStickDate;
          _tmpStickDate = _cursor.getLong(_cursorIndexOfStickDate);
          final long _tmpUpdated;
          _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
          final int _tmpIsDeleted;
          _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
          _tmpSelf = new SolviraTag(_tmpTagId,_tmpParentId,_tmpRootId,_tmpTagEmoji,_tmpTagName,_tmpPinYinName,_tmpIsStick,_tmpItemTotal,_tmpCreated,_tmpStickDate,_tmpUpdated,_tmpIsDeleted);
          final int _tmpLevel;
          _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
          _tmpSelf.setLevel(_tmpLevel);
        }
        // A parent id with no row in the table yields a null parent, as does a null parent_id; the
        // root below follows the same rule.
        final SolviraTag _tmpParent_1;
        if (!_cursor.isNull(_cursorIndexOfParentId)) {
          final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfParentId);
          _tmpParent_1 = _collectionParent.get(_tmpKey_2);
        }  else  {
          _tmpParent_1 = null;
        }
        final SolviraTag _tmpRoot_1;
        if (!_cursor.isNull(_cursorIndexOfRootId)) {
          final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfRootId);
          _tmpRoot_1 = _collectionRoot.get(_tmpKey_3);
        }  else  {
          _tmpRoot_1 = null;
        }
        // Nodes are added in the cursor's order, so the list keeps the tag_name ordering and
        // paging of the query.
        final SolviraRelationNode _item = new SolviraRelationNode();
        _item.setSelf(_tmpSelf);
        _item.setParent(_tmpParent_1);
        _item.setRoot(_tmpRoot_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the same rows searchByName pages through, with the same LIKE and is_deleted filter but
   * no limit, so it can give a total for paging; a null name counts 0.
   */
  @Override
  public int countByName(final String name) {
    final String _sql = "select count(tag_id) from solvira_tag where tag_name like '%' || ? || '%' and is_deleted = 0";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A count without GROUP BY yields exactly one row, so the else branch is only a fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the direct children of parentId whose is_deleted equals the given value, largest
   * item_total first; rows with equal totals come back in no defined order. Passing 0 gives live
   * children, and grandchildren are not included.
   */
  @Override
  public List<SolviraTag> findChildrenByItemTotal(final long parentId, final int isDeleted) {
    final String _sql = "select * from solvira_tag where parent_id = ? and is_deleted =? order by item_total desc";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, isDeleted);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfRootId = CursorUtil.getColumnIndexOrThrow(_cursor, "root_id");
      final int _cursorIndexOfTagEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_emoji");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_name");
      final int _cursorIndexOfPinYinName = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_yin_name");
      final int _cursorIndexOfIsStick = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stick");
      final int _cursorIndexOfItemTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "item_total");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfStickDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stick_date");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final List<SolviraTag> _result = new ArrayList<SolviraTag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SolviraTag _item;
        final long _tmpTagId;
        _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final long _tmpRootId;
        _tmpRootId = _cursor.getLong(_cursorIndexOfRootId);
        final String _tmpTagEmoji;
        if (_cursor.isNull(_cursorIndexOfTagEmoji)) {
          _tmpTagEmoji = null;
        } else {
          _tmpTagEmoji = _cursor.getString(_cursorIndexOfTagEmoji);
        }
        final String _tmpTagName;
        if (_cursor.isNull(_cursorIndexOfTagName)) {
          _tmpTagName = null;
        } else {
          _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        }
        final String _tmpPinYinName;
        if (_cursor.isNull(_cursorIndexOfPinYinName)) {
          _tmpPinYinName = null;
        } else {
          _tmpPinYinName = _cursor.getString(_cursorIndexOfPinYinName);
        }
        final int _tmpIsStick;
        _tmpIsStick = _cursor.getInt(_cursorIndexOfIsStick);
        final int _tmpItemTotal;
        _tmpItemTotal = _cursor.getInt(_cursorIndexOfItemTotal);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        final long _tmpStickDate;
        _tmpStickDate = _cursor.getLong(_cursorIndexOfStickDate);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        final int _tmpIsDeleted;
        _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        _item = new SolviraTag(_tmpTagId,_tmpParentId,_tmpRootId,_tmpTagEmoji,_tmpTagName,_tmpPinYinName,_tmpIsStick,_tmpItemTotal,_tmpCreated,_tmpStickDate,_tmpUpdated,_tmpIsDeleted);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        _item.setLevel(_tmpLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same filter as findChildrenByItemTotal but ordered by pin_yin_name ascending; SQLite sorts
   * NULL before any text in ascending order, so children without a pin_yin_name come first.
   */
  @Override
  public List<SolviraTag> findChildrenByPinyin(final long parentId, final int isDeleted) {
    final String _sql = "select * from solvira_tag where parent_id = ? and is_deleted =? order by pin_yin_name asc";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, isDeleted);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfRootId = CursorUtil.getColumnIndexOrThrow(_cursor, "root_id");
      final int _cursorIndexOfTagEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_emoji");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_name");
      final int _cursorIndexOfPinYinName = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_yin_name");
      final int _cursorIndexOfIsStick = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stick");
      final int _cursorIndexOfItemTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "item_total");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfStickDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stick_date");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final List<SolviraTag> _result = new ArrayList<SolviraTag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SolviraTag _item;
        final long _tmpTagId;
        _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final long _tmpRootId;
        _tmpRootId = _cursor.getLong(_cursorIndexOfRootId);
        final String _tmpTagEmoji;
        if (_cursor.isNull(_cursorIndexOfTagEmoji)) {
          _tmpTagEmoji = null;
        } else {
          _tmpTagEmoji = _cursor.getString(_cursorIndexOfTagEmoji);
        }
        final String _tmpTagName;
        if (_cursor.isNull(_cursorIndexOfTagName)) {
          _tmpTagName = null;
        } else {
          _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        }
        final String _tmpPinYinName;
        if (_cursor.isNull(_cursorIndexOfPinYinName)) {
          _tmpPinYinName = null;
        } else {
          _tmpPinYinName = _cursor.getString(_cursorIndexOfPinYinName);
        }
        final int _tmpIsStick;
        _tmpIsStick = _cursor.getInt(_cursorIndexOfIsStick);
        final int _tmpItemTotal;
        _tmpItemTotal = _cursor.getInt(_cursorIndexOfItemTotal);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        final long _tmpStickDate;
        _tmpStickDate = _cursor.getLong(_cursorIndexOfStickDate);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        final int _tmpIsDeleted;
        _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        _item = new SolviraTag(_tmpTagId,_tmpParentId,_tmpRootId,_tmpTagEmoji,_tmpTagName,_tmpPinYinName,_tmpIsStick,_tmpItemTotal,_tmpCreated,_tmpStickDate,_tmpUpdated,_tmpIsDeleted);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        _item.setLevel(_tmpLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the tag with this id only if it is not soft-deleted; a missing or deleted tag gives
   * null, so callers must handle null.
   */
  @Override
  public SolviraTag findById(final long tagId) {
    final String _sql = "select * from solvira_tag where tag_id = ? and is_deleted = 0 limit 1";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tagId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfRootId = CursorUtil.getColumnIndexOrThrow(_cursor, "root_id");
      final int _cursorIndexOfTagEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_emoji");
      final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_name");
      final int _cursorIndexOfPinYinName = CursorUtil.getColumnIndexOrThrow(_cursor, "pin_yin_name");
      final int _cursorIndexOfIsStick = CursorUtil.getColumnIndexOrThrow(_cursor, "is_stick");
      final int _cursorIndexOfItemTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "item_total");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfStickDate = CursorUtil.getColumnIndexOrThrow(_cursor, "stick_date");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final SolviraTag _result;
      if(_cursor.moveToFirst()) {
        final long _tmpTagId;
        _tmpTagId = _cursor.getLong(_cursorIndexOfTagId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final long _tmpRootId;
        _tmpRootId = _cursor.getLong(_cursorIndexOfRootId);
        final String _tmpTagEmoji;
        if (_cursor.isNull(_cursorIndexOfTagEmoji)) {
          _tmpTagEmoji = null;
        } else {
          _tmpTagEmoji = _cursor.getString(_cursorIndexOfTagEmoji);
        }
        final String _tmpTagName;
        if (_cursor.isNull(_cursorIndexOfTagName)) {
          _tmpTagName = null;
        } else {
          _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
        }
        final String _tmpPinYinName;
        if (_cursor.isNull(_cursorIndexOfPinYinName)) {
          _tmpPinYinName = null;
        } else {
          _tmpPinYinName = _cursor.getString(_cursorIndexOfPinYinName);
        }
        final int _tmpIsStick;
        _tmpIsStick = _cursor.getInt(_cursorIndexOfIsStick);
        final int _tmpItemTotal;
        _tmpItemTotal = _cursor.getInt(_cursorIndexOfItemTotal);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
        final long _tmpStickDate;
        _tmpStickDate = _cursor.getLong(_cursorIndexOfStickDate);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        final int _tmpIsDeleted;
        _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted);
        _result = new SolviraTag(_tmpTagId,_tmpParentId,_tmpRootId,_tmpTagEmoji,_tmpTagName,_tmpPinYinName,_tmpIsStick,_tmpItemTotal,_tmpCreated,_tmpStickDate,_tmpUpdated,_tmpIsDeleted);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        _result.setLevel(_tmpLevel);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rewrites the stored row for this tag's id inside a transaction; if the adapter throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the change back. The count of
   * changed rows is dropped, so updating an id that has no row is silent.
   */
  @Override
  public void updateEntity(final SolviraTag solviraTag) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSolviraTag.handle(solviraTag);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces one row; a conflicting row is replaced, not merged, so every field of the
   * passed tag, including null text fields, overwrites what was stored.
   */
  @Override
  public void insertEntity(final SolviraTag solviraTag) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSolviraTag.insert(solviraTag);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the whole list in one transaction, so either every tag is stored or, if any insert
   * throws, none are; an empty list changes nothing.
   */
  @Override
  public void insertAll(final List<? extends SolviraTag> solviraTags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSolviraTag.insert(solviraTags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes rows by the tag_id of each argument, a hard delete unlike the is_deleted flag the
   * reads filter on. Ids with no row are passed over without error, and the whole batch rolls back
   * if one delete throws.
   */
  @Override
  public void deleteEntities(final SolviraTag... solviraTags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSolviraTag.handleMultiple(solviraTags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Lists tagId and its descendants through a recursive query: the starting tag is level 1, and
   * each step adds tags whose parent_id is an id already found while that id's level is below
   * maxLevel. Example: maxLevel 2 yields the tag and its direct children, maxLevel 1 only the tag.
   * No is_deleted filter applies, an unknown tagId gives an empty list, and at most size ids
   * return; in SQLite a negative limit means no limit.
   */
  @Override
  public List<Long> findTagIdsInTree(final long tagId, final int maxLevel, final int size) {
    final String _sql = "WITH cte(tag_id,level) as ( select t.tag_id,1 from solvira_tag as t where t.tag_id =? union all select t.tag_id,cte.level+1 from solvira_tag as t inner join cte on t.parent_id = cte.tag_id and cte.level < ?) select tag_id from cte limit ?";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tagId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxLevel);
    _argIndex = 3;
    _statement.bindLong(_argIndex, size);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // A null id is kept as a null entry rather than dropped, so the list length matches the
        // row count.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts live children for each given parent id in one query. A parent with no live children
   * produces no row at all, so a missing entry means zero; duplicate ids still give one row per
   * parent, and null ids bound as NULL match nothing under IN.
   */
  @Override
  public List<CountResult> countChildrenByParent(final List<Long> parentIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select parent_id as parentId,count(tag_id) as childCount from solvira_tag where parent_id in(");
    final int _inputSize = parentIds.size();
    // One placeholder per id; for [4, 9] the clause becomes "in(?,?)" with 4 and 9 bound in list
    // order.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and is_deleted = 0 group by parent_id");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : parentIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<CountResult> _result = new ArrayList<CountResult>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CountResult _item_1;
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(0);
        final int _tmpChildCount;
        _tmpChildCount = _cursor.getInt(1);
        // CountResult takes the count first and the parent id second, the reverse of the column
        // order in the query.
        _item_1 = new CountResult(_tmpChildCount,_tmpParentId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same INSERT OR REPLACE adapter and single transaction as insertAll, so the two behave
   * the same for the same list.
   */
  @Override
  public void insertOrReplace(final List<SolviraTag> solviraTags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSolviraTag.insert(solviraTags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the largest update_time over all rows, soft-deleted ones included, or 0 when the table
   * is empty, so to callers an empty table and a stored time of 0 look the same.
   */
  @Override
  public long getLatestUpdateTime() {
    final String _sql = "SELECT update_time FROM solvira_tag order by update_time desc limit 1";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
