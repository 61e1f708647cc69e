package cache;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * The account database's "cache" table: cached values by key with the time each was stored. No
 * reader names other columns, so it is kept to a key, its value and that time.
 */
public class CacheTableUpgrade {

    private CacheTableUpgrade() {
    }

    /** Creates the table when it is missing (IF NOT EXISTS makes a repeat call a no-op). */
    public static void upgrade(SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS cache ("
                + "key TEXT PRIMARY KEY NOT NULL,"
                + "value TEXT,"
                + "updated INTEGER NOT NULL DEFAULT 0);");
    }
}
