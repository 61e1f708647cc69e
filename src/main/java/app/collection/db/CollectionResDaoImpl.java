/*
 * Persists and queries resource rows in the collection_res table, where each row is keyed by guid
 * and grouped under a solvira_guid. The constructor builds every statement once from the given
 * database: an insert that replaces on conflict, a delete and an update that both match on guid,
 * and two shared statements, one deleting by solvira_guid and one setting is_dirty. Each write
 * first checks that no suspending transaction is active, then runs its statement inside a
 * transaction, and releases any shared statement in a finally block. Each read binds one
 * solvira_guid, opens a cursor through DBUtil.query, resolves the column indexes by name and maps
 * every row, closing the cursor and releasing the query in finally. The boolean flags are stored
 * as 1, 0 or NULL, and on reading any non-zero value counts as true.
 */
package app.collection.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evernote.android.room.entity.SolviraRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO over the collection_res table. Each write runs in its own transaction, and each read
 * builds one SolviraRes per row from all eleven columns.
 */
public final class CollectionResDaoImpl implements SolviraResDao {
    /**
     * Shared by every adapter, statement and query below; writes begin and end their transactions
     * on it, and reads are run against it.
     */
    private final RoomDatabase __db;
    /**
     * Bound by the eleven-column binder below and used by both insertEntity and insertAll, so a
     * new column has to be added to its SQL and its binder together.
     */
    private final EntityInsertionAdapter<SolviraRes> __insertionAdapterOfSolviraRes;
    /**
     * A single reusable statement, so each call acquires it, binds it and releases it, and
     * deleteBySolviraGuid does all three in that order.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteBySolviraGuid;
    /**
     * Binds only the guid of each entity passed to it, so the other fields of an entity handed to
     * deleteEntities have no effect on which row is removed.
     */
    private final EntityDeletionOrUpdateAdapter<SolviraRes> __deletionAdapterOfSolviraRes;
    private final EntityDeletionOrUpdateAdapter<SolviraRes> __updateAdapterOfSolviraRes;
    /**
     * Acquired and released per call in the same way as the delete statement, but with three
     * placeholders instead of one.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDirtyByHash;

    /**
     * No SQL runs here; each adapter and statement only holds its query text and its binding logic
     * until a DAO method uses it.
     */
    public CollectionResDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfSolviraRes = new EntityInsertionAdapter<SolviraRes>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that breaks a unique constraint, such as the primary key,
                // is deleted and the new row stored in its place instead of the insert failing;
                // the eleven placeholders line up with bind indexes 1 to 11 below.
                return "INSERT OR REPLACE INTO `collection_res` (`guid`,`solvira_guid`,`hash`,`mime`,`length`,`fileName`,`extension`,`width`,`height`,`is_dirty`,`is_active`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, SolviraRes solviraRes) {
                // Bind indexes start at 1, and each nullable field binds NULL when it is absent so
                // that no stale value from an earlier use of the statement is left in place.
                if (solviraRes.getGuid() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, solviraRes.getGuid());
                }
                if (solviraRes.getSolviraGuid() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, solviraRes.getSolviraGuid());
                }
                if (solviraRes.getHash() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, solviraRes.getHash());
                }
                if (solviraRes.getMime() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, solviraRes.getMime());
                }
                // Length is the only column bound with no null check, and the readers below
                // likewise read it with getLong and no isNull test.
                supportSQLiteStatement.bindLong(5, solviraRes.getLength());
                if (solviraRes.getFileName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, solviraRes.getFileName());
                }
                if (solviraRes.getExtension() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, solviraRes.getExtension());
                }
                if (solviraRes.getWidth() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    // Width and height are unboxed to int and widened for bindLong, so a width of
                    // 1080 is stored as the integer 1080.
                    supportSQLiteStatement.bindLong(8, solviraRes.getWidth().intValue());
                }
                if (solviraRes.getHeight() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindLong(9, solviraRes.getHeight().intValue());
                }
                // Maps the Boolean to a column value: TRUE becomes 1, FALSE becomes 0 and null
                // becomes NULL; a FALSE isDirty therefore stores 0, which is the value
                // getCleanActive filters on.
                Integer valueOf = solviraRes.isDirty() == null ? null : Integer.valueOf(solviraRes.isDirty().booleanValue() ? 1 : 0);
                if (valueOf == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindLong(10, valueOf.intValue());
                }
                // Only TRUE stores 1 here, so an entity with isActive FALSE or null is never
                // returned by the three reads that require is_active = 1.
                Integer valueOf2 = solviraRes.isActive() != null ? Integer.valueOf(solviraRes.isActive().booleanValue() ? 1 : 0) : null;
                if (valueOf2 == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindLong(11, valueOf2.intValue());
                }
            }
        };
        // A null guid binds NULL, and since `guid = NULL` is never true in SQL, deleting such an
        // entity removes nothing.
        this.__deletionAdapterOfSolviraRes = new EntityDeletionOrUpdateAdapter<SolviraRes>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `collection_res` WHERE `guid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, SolviraRes solviraRes) {
                if (solviraRes.getGuid() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, solviraRes.getGuid());
                }
            }
        };
        // The guid is bound twice, at index 1 as the new value and at index 12 in the WHERE
        // clause, so the key itself never changes; an entity whose guid is not stored updates
        // nothing and adds no row.
        this.__updateAdapterOfSolviraRes = new EntityDeletionOrUpdateAdapter<SolviraRes>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE applies to the new values: if they collide with a unique constraint
                // held by another row, that other row is deleted so the update can proceed.
                return "UPDATE OR REPLACE `collection_res` SET `guid` = ?,`solvira_guid` = ?,`hash` = ?,`mime` = ?,`length` = ?,`fileName` = ?,`extension` = ?,`width` = ?,`height` = ?,`is_dirty` = ?,`is_active` = ? WHERE `guid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, SolviraRes solviraRes) {
                if (solviraRes.getGuid() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, solviraRes.getGuid());
                }
                if (solviraRes.getSolviraGuid() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, solviraRes.getSolviraGuid());
                }
                if (solviraRes.getHash() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, solviraRes.getHash());
                }
                if (solviraRes.getMime() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, solviraRes.getMime());
                }
                supportSQLiteStatement.bindLong(5, solviraRes.getLength());
                if (solviraRes.getFileName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, solviraRes.getFileName());
                }
                if (solviraRes.getExtension() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, solviraRes.getExtension());
                }
                if (solviraRes.getWidth() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindLong(8, solviraRes.getWidth().intValue());
                }
                if (solviraRes.getHeight() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindLong(9, solviraRes.getHeight().intValue());
                }
                Integer valueOf = solviraRes.isDirty() == null ? null : Integer.valueOf(solviraRes.isDirty().booleanValue() ? 1 : 0);
                if (valueOf == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindLong(10, valueOf.intValue());
                }
                Integer valueOf2 = solviraRes.isActive() != null ? Integer.valueOf(solviraRes.isActive().booleanValue() ? 1 : 0) : null;
                if (valueOf2 == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindLong(11, valueOf2.intValue());
                }
                // The twelfth binding is the WHERE clause guid, repeated from index 1.
                if (solviraRes.getGuid() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, solviraRes.getGuid());
                }
            }
        };
        // Delete-by-guid statement is created but not kept; no method uses it
        new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "delete from collection_res where `guid` = ?";
            }
        };
        // The bound solvira_guid is compared with = and not LIKE, so only an exact string match
        // removes a row.
        this.__preparedStmtOfDeleteBySolviraGuid = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "delete from collection_res where `solvira_guid` = ?";
            }
        };
        this.__preparedStmtOfUpdateDirtyByHash = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Placeholder order is is_dirty, then solvira_guid, then hash.
                // updateDirtyByHash binds its int first even though it is the last parameter.
                return "update collection_res set `is_dirty` = ? where `solvira_guid`= ? and hash =?";
            }
        };
    }

    /**
     * The whole list goes in one transaction; if any row throws, setTransactionSuccessful is
     * skipped and endTransaction rolls everything back, so no part of the list is kept. An empty
     * list commits an empty transaction.
     */
    @Override
    public void insertAll(List<? extends SolviraRes> list) {
        // Checked before the transaction begins, so a call made from the wrong context fails
        // without opening one.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfSolviraRes.insert(list);
            // Only reached when every insert returned normally; the finally block ends the
            // transaction either way and commits only when this flag is set.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * The number of rows changed by handle is discarded, so the caller cannot tell an updated row
     * from a guid that matched nothing.
     */
    @Override
    public void updateEntity(SolviraRes solviraRes) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfSolviraRes.handle(solviraRes);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Since the insert uses OR REPLACE, inserting an entity again with a guid that is already
     * stored overwrites that row instead of throwing.
     */
    @Override
    public void insertEntity(SolviraRes solviraRes) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfSolviraRes.insert(solviraRes);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * All the given entities are deleted in one transaction; calling with no arguments commits an
     * empty transaction, and a guid passed twice is removed once, with the second delete matching
     * nothing.
     */
    @Override
    public void deleteEntities(SolviraRes... solviraRes) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfSolviraRes.handleMultiple(solviraRes);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Removes every row of the given solvira_guid, active or not.
     */
    @Override
    public void deleteBySolviraGuid(String str) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is bound before the transaction starts and released only after
        // endTransaction in the finally block, so it goes back to the shared pool on both success
        // and failure.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteBySolviraGuid.acquire();
        // A null guid is bound as NULL, and `solvira_guid = NULL` is never true in SQL, so a
        // null argument deletes nothing. The same holds for every lookup below: null gives an
        // empty list.
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.beginTransaction();
        try {
            // The count of deleted rows returned here is dropped, so zero matches and many matches
            // look the same to the caller.
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteBySolviraGuid.release(acquire);
        }
    }

    /**
     * Active rows of one solvira_guid, meaning is_active stored exactly as 1, regardless of
     * is_dirty.
     */
    @Override
    public List<SolviraRes> getActiveBySolviraGuid(String str) {
        // These four locals are reassigned for every row, and each one is set on both branches
        // before the entity is built.
        Integer valueOf;
        Integer valueOf2;
        Boolean bool;
        Boolean bool2;
        // The second argument declares one bind slot; the query is taken from Room's pool and has
        // to be released in finally, which happens after the cursor is closed.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from collection_res where `solvira_guid` = ? and is_active = 1", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        // The false argument asks for the cursor not to be copied into memory, and null passes no
        // cancellation signal.
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // Resolving indexes by name makes the mapping independent of the column order returned
            // by select *; a missing column throws here before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "guid");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "solvira_guid");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "hash");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "mime");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "length");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "fileName");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "extension");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "width");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "height");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "is_dirty");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "is_active");
            // The count only sizes the list, and a query with no matching rows returns an empty
            // list, never null.
            ArrayList<SolviraRes> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                String string2 = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                String string3 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                String string4 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                // There is no isNull test for length, matching the insert side, which always binds
                // a value for it.
                long j = query.getLong(columnIndexOrThrow5);
                String string5 = query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6);
                String string6 = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                if (query.isNull(columnIndexOrThrow8)) {
                    valueOf = null;
                } else {
                    valueOf = Integer.valueOf(query.getInt(columnIndexOrThrow8));
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    valueOf2 = null;
                } else {
                    valueOf2 = Integer.valueOf(query.getInt(columnIndexOrThrow9));
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    bool = null;
                } else {
                    // After the isNull check the boxed value can never be null, so this always
                    // takes the Boolean branch; a stored 2 reads as true, just like 1.
                    Integer valueOf4 = Integer.valueOf(query.getInt(columnIndexOrThrow10));
                    bool = valueOf4 == null ? null : Boolean.valueOf(valueOf4.intValue() != 0);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    bool2 = null;
                } else {
                    Integer valueOf5 = Integer.valueOf(query.getInt(columnIndexOrThrow11));
                    bool2 = valueOf5 == null ? null : Boolean.valueOf(valueOf5.intValue() != 0);
                }
                // The arguments follow the column order of the insert, so the entity constructor
                // and the SQL have to change together.
                arrayList.add(new SolviraRes(string, string2, string3, string4, j, string5, string6, valueOf, valueOf2, bool, bool2));
            }
            return arrayList;
        } finally {
            // Closing the cursor before releasing the query keeps the pooled query from being
            // reused while this cursor still refers to it.
            query.close();
            acquire.release();
        }
    }

    /**
     * Sets is_dirty for the rows that match both solvira_guid and hash. A null for either
     * matches nothing, and zero matches changes nothing.
     */
    @Override
    public void updateDirtyByHash(String str, String str2, int i) {
        // For example, i = 1 moves a matching active row into getDirtyActive and i = 0 moves it
        // into getCleanActive; i = 2 reads back as true but places the row in neither list, while
        // getActiveBySolviraGuid still returns it.
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfUpdateDirtyByHash.acquire();
        // The int is widened to long for bindLong at index 1, which matches the first placeholder
        // of the SQL.
        acquire.bindLong(1, i);
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        if (str2 == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, str2);
        }
        this.__db.beginTransaction();
        try {
            // Every row that has both the given solvira_guid and the given hash gets the same
            // value, so duplicate hashes under one solvira_guid are all updated together.
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateDirtyByHash.release(acquire);
        }
    }

    /**
     * Every row of one solvira_guid, including inactive rows and rows whose flags are NULL.
     */
    @Override
    public List<SolviraRes> findBySolviraGuid(String str) {
        Integer valueOf;
        Integer valueOf2;
        Boolean bool;
        Boolean bool2;
        // There is no flag filter, so rows with is_active 0 or NULL are returned here too, each
        // with its flags read back as Boolean or null.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from collection_res where `solvira_guid` = ?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "guid");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "solvira_guid");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "hash");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "mime");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "length");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "fileName");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "extension");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "width");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "height");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "is_dirty");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "is_active");
            // The list is filled in cursor order, and the SQL sets no ORDER BY, so callers should
            // not rely on any particular order.
            ArrayList<SolviraRes> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                String string2 = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                String string3 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                String string4 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                long j = query.getLong(columnIndexOrThrow5);
                String string5 = query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6);
                String string6 = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                if (query.isNull(columnIndexOrThrow8)) {
                    valueOf = null;
                } else {
                    valueOf = Integer.valueOf(query.getInt(columnIndexOrThrow8));
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    valueOf2 = null;
                } else {
                    valueOf2 = Integer.valueOf(query.getInt(columnIndexOrThrow9));
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    bool = null;
                } else {
                    Integer valueOf4 = Integer.valueOf(query.getInt(columnIndexOrThrow10));
                    bool = valueOf4 == null ? null : Boolean.valueOf(valueOf4.intValue() != 0);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    bool2 = null;
                } else {
                    Integer valueOf5 = Integer.valueOf(query.getInt(columnIndexOrThrow11));
                    bool2 = valueOf5 == null ? null : Boolean.valueOf(valueOf5.intValue() != 0);
                }
                // Width and height come back null when stored as NULL, so null checks are needed
                // before unboxing them.
                arrayList.add(new SolviraRes(string, string2, string3, string4, j, string5, string6, valueOf, valueOf2, bool, bool2));
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Active rows of one solvira_guid whose is_dirty is stored as 0.
     */
    @Override
    public List<SolviraRes> getCleanActive(String str) {
        Integer valueOf;
        Integer valueOf2;
        Boolean bool;
        Boolean bool2;
        // Both flags must equal their value exactly, so a row whose is_dirty is NULL is left out
        // even when it is active.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from collection_res where `solvira_guid` = ? and is_dirty = 0 and is_active = 1", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "guid");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "solvira_guid");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "hash");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "mime");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "length");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "fileName");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "extension");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "width");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "height");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "is_dirty");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "is_active");
            // Because of the filter, every returned entity reads back with isDirty false and
            // isActive true.
            ArrayList<SolviraRes> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                String string2 = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                String string3 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                String string4 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                long j = query.getLong(columnIndexOrThrow5);
                String string5 = query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6);
                String string6 = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                if (query.isNull(columnIndexOrThrow8)) {
                    valueOf = null;
                } else {
                    valueOf = Integer.valueOf(query.getInt(columnIndexOrThrow8));
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    valueOf2 = null;
                } else {
                    valueOf2 = Integer.valueOf(query.getInt(columnIndexOrThrow9));
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    bool = null;
                } else {
                    Integer valueOf4 = Integer.valueOf(query.getInt(columnIndexOrThrow10));
                    bool = valueOf4 == null ? null : Boolean.valueOf(valueOf4.intValue() != 0);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    bool2 = null;
                } else {
                    Integer valueOf5 = Integer.valueOf(query.getInt(columnIndexOrThrow11));
                    bool2 = valueOf5 == null ? null : Boolean.valueOf(valueOf5.intValue() != 0);
                }
                // Each entity is built from a fresh set of locals, so no value carries over from
                // one row to the next.
                arrayList.add(new SolviraRes(string, string2, string3, string4, j, string5, string6, valueOf, valueOf2, bool, bool2));
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Active rows of one solvira_guid whose is_dirty is stored as 1.
     */
    @Override
    public List<SolviraRes> getDirtyActive(String str) {
        Integer valueOf;
        Integer valueOf2;
        Boolean bool;
        Boolean bool2;
        // Only rows whose stored is_dirty is exactly 1 match. A NULL is_dirty or a value like 2 is
        // left out of both this list and the clean list, yet the row still appears in
        // getActiveBySolviraGuid.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from collection_res where `solvira_guid` = ? and is_dirty = 1 and is_active = 1", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "guid");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "solvira_guid");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "hash");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "mime");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "length");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "fileName");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "extension");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "width");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "height");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "is_dirty");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "is_active");
            // Because of the filter, every returned entity reads back with isDirty true and
            // isActive true.
            ArrayList<SolviraRes> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                String string2 = query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2);
                String string3 = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                String string4 = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                long j = query.getLong(columnIndexOrThrow5);
                String string5 = query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6);
                String string6 = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                if (query.isNull(columnIndexOrThrow8)) {
                    valueOf = null;
                } else {
                    valueOf = Integer.valueOf(query.getInt(columnIndexOrThrow8));
                }
                if (query.isNull(columnIndexOrThrow9)) {
                    valueOf2 = null;
                } else {
                    valueOf2 = Integer.valueOf(query.getInt(columnIndexOrThrow9));
                }
                if (query.isNull(columnIndexOrThrow10)) {
                    bool = null;
                } else {
                    Integer valueOf4 = Integer.valueOf(query.getInt(columnIndexOrThrow10));
                    bool = valueOf4 == null ? null : Boolean.valueOf(valueOf4.intValue() != 0);
                }
                if (query.isNull(columnIndexOrThrow11)) {
                    bool2 = null;
                } else {
                    Integer valueOf5 = Integer.valueOf(query.getInt(columnIndexOrThrow11));
                    bool2 = valueOf5 == null ? null : Boolean.valueOf(valueOf5.intValue() != 0);
                }
                arrayList.add(new SolviraRes(string, string2, string3, string4, j, string5, string6, valueOf, valueOf2, bool, bool2));
            }
            // An unknown solvira_guid, or a null one, gives an empty list rather than an error.
            return arrayList;
        } finally {
            // The cursor is closed and the pooled query released even when mapping a row throws.
            query.close();
            acquire.release();
        }
    }
}
