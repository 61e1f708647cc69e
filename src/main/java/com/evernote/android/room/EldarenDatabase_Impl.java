/*
 * Builds the SQLite schema behind EldarenDatabase and hands out its DAOs. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates or drops the four tables (collections, collection_res,
 * solvira_tag, collection_comment) with their indexes and writes IDENTITY_HASH into Room's master
 * table. onOpen keeps the handle, turns foreign keys on and starts the invalidation tracker, which
 * watches the same four tables. Each DAO getter builds its implementation on first use over this
 * database and returns that one instance afterwards.
 */
package com.evernote.android.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.collection.db.CollectionCommentDao;
import app.collection.db.CollectionCommentDaoImpl;
import app.collection.db.CollectionResDaoImpl;
import app.collection.db.SolviraDao;
import app.collection.db.SolviraDaoImpl;
import app.collection.db.SolviraResDao;
import app.collection.db.SolviraTagDao;
import app.collection.db.SolviraTagDaoImpl;

/**
 * The implementation Room.databaseBuilder looks up for EldarenDatabase: creates the four tables of
 * its entities (version 5) and hands out one DAO implementation of each kind.
 */
public final class EldarenDatabase_Impl extends EldarenDatabase {
  /**
   * Passed as both identity and legacy hash, so RoomOpenHelper accepts an existing file only when
   * the hash stored in it matches this string.
   */
  private static final String IDENTITY_HASH = "eldaren_database_v5";

  /**
   * Volatile so the unlocked first read in a getter sees a fully built DAO once another thread has
   * published it.
   */
  private volatile SolviraDao _solviraDao;

  private volatile SolviraResDao _solviraResDao;

  private volatile SolviraTagDao _solviraTagDao;

  private volatile CollectionCommentDao _collectionCommentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 is the schema version; opening a file at another version makes RoomOpenHelper look for
    // migrations in the configuration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Parent table: resource and comment rows point at its guid through their solvira_guid
        // column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collections` (`guid` TEXT NOT NULL, `title` TEXT NOT NULL, `type` INTEGER NOT NULL, `tags` TEXT, `is_star` INTEGER NOT NULL, `is_archive` INTEGER NOT NULL, `is_dirty` INTEGER NOT NULL, `is_new_collection` INTEGER NOT NULL, `collect_time` INTEGER NOT NULL, `content_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `thumbnail` TEXT, `thumbnail_width` INTEGER, `thumbnail_height` INTEGER, `thumbnail_size` INTEGER, `attributes` TEXT NOT NULL, `is_have_read` INTEGER NOT NULL, `read_count` INTEGER NOT NULL, `is_have_tagged` INTEGER NOT NULL, `read_time` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `isPublished` INTEGER NOT NULL, `itemVersion` INTEGER, `item_desc` TEXT, PRIMARY KEY(`guid`))");
        // With foreign keys on, every solvira_guid must match a collections guid, and deleting a
        // collection deletes its resource rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collection_res` (`guid` TEXT NOT NULL, `solvira_guid` TEXT NOT NULL, `hash` TEXT NOT NULL, `mime` TEXT NOT NULL, `length` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `extension` TEXT NOT NULL, `width` INTEGER, `height` INTEGER, `is_dirty` INTEGER, `is_active` INTEGER, PRIMARY KEY(`guid`), FOREIGN KEY(`solvira_guid`) REFERENCES `collections`(`guid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_collection_res_guid` ON `collection_res` (`guid`)");
        // Indexing the child key lets cascading deletes and per-collection lookups find rows
        // without scanning the whole table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_collection_res_solvira_guid` ON `collection_res` (`solvira_guid`)");
        // Tag table with no foreign keys; the four indexes below cover parent_id, root_id,
        // tag_name and pin_yin_name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `solvira_tag` (`tag_id` INTEGER NOT NULL, `parent_id` INTEGER NOT NULL, `root_id` INTEGER NOT NULL, `tag_emoji` TEXT NOT NULL, `tag_name` TEXT NOT NULL, `pin_yin_name` TEXT, `is_stick` INTEGER NOT NULL, `item_total` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `stick_date` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `is_deleted` INTEGER NOT NULL, `level` INTEGER NOT NULL, PRIMARY KEY(`tag_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_solvira_tag_parent_id` ON `solvira_tag` (`parent_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_solvira_tag_root_id` ON `solvira_tag` (`root_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_solvira_tag_tag_name` ON `solvira_tag` (`tag_name`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_solvira_tag_pin_yin_name` ON `solvira_tag` (`pin_yin_name`)");
        // Comments follow the same rule as resources: each belongs to one collection and goes when
        // it is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collection_comment` (`guid` TEXT NOT NULL, `solvira_guid` TEXT NOT NULL, `state` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `comment_create_time` INTEGER NOT NULL, `serialize_selection` TEXT, `selection` TEXT NOT NULL, `tags` TEXT, `itemTitle` TEXT NOT NULL, PRIMARY KEY(`guid`), FOREIGN KEY(`solvira_guid`) REFERENCES `collections`(`guid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_collection_comment_guid` ON `collection_comment` (`guid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_collection_comment_solvira_guid` ON `collection_comment` (`solvira_guid`)");
        // Creating the master table and inserting the hash in the same step means a new file
        // already carries the hash it is later checked against.
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Child tables go before collections, so dropping the parent runs no cascading deletes
        // into them.
        _db.execSQL("DROP TABLE IF EXISTS `collection_comment`");
        _db.execSQL("DROP TABLE IF EXISTS `solvira_tag`");
        _db.execSQL("DROP TABLE IF EXISTS `collection_res`");
        _db.execSQL("DROP TABLE IF EXISTS `collections`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the builder and is null when none were added.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // The comment and resource rows go with their collection (ON DELETE CASCADE).
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback callback : mCallbacks) {
            callback.onOpen(_db);
          }
        }
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The configured name is the file name; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration picks which SQLite implementation actually opens the file.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean no shadow tables and no views; only the four listed tables are tracked.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0),
        "collections", "collection_res", "solvira_tag", "collection_comment");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction: if any throws, endTransaction runs without success
      // and every table keeps its rows.
      super.beginTransaction();
      // Foreign key checks wait until commit, so emptying collections before its child tables
      // cannot fail midway; by commit all four are empty.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `collections`");
      _db.execSQL("DELETE FROM `collection_res`");
      _db.execSQL("DELETE FROM `solvira_tag`");
      _db.execSQL("DELETE FROM `collection_comment`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public SolviraDao getSolviraDao() {
    // Fast path without the lock once the DAO exists.
    if (_solviraDao != null) {
      return _solviraDao;
    }
    // Re-checking under the lock keeps two racing threads from each creating a DAO; the loser
    // returns the winner's instance.
    synchronized (this) {
      if (_solviraDao == null) {
        _solviraDao = new SolviraDaoImpl(this);
      }
      return _solviraDao;
    }
  }

  @Override
  public SolviraResDao getSolviraResDao() {
    if (_solviraResDao != null) {
      return _solviraResDao;
    }
    synchronized (this) {
      if (_solviraResDao == null) {
        _solviraResDao = new CollectionResDaoImpl(this);
      }
      return _solviraResDao;
    }
  }

  @Override
  public SolviraTagDao getSolviraTagDao() {
    if (_solviraTagDao != null) {
      return _solviraTagDao;
    }
    synchronized (this) {
      if (_solviraTagDao == null) {
        _solviraTagDao = new SolviraTagDaoImpl(this);
      }
      return _solviraTagDao;
    }
  }

  @Override
  public CollectionCommentDao getSolviraCommentDao() {
    if (_collectionCommentDao != null) {
      return _collectionCommentDao;
    }
    synchronized (this) {
      if (_collectionCommentDao == null) {
        _collectionCommentDao = new CollectionCommentDaoImpl(this);
      }
      return _collectionCommentDao;
    }
  }
}
