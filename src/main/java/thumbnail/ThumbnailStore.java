package thumbnail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * A key-value store of thumbnail bytes, kept in one SQLite file inside its own directory.
 */
public class ThumbnailStore {

    /** Thrown when the store is used after it was closed. */
    public static class StoreClosedException extends IllegalStateException {
        public StoreClosedException(String message) {
            super(message);
        }
    }

    private final File directory;
    private SQLiteDatabase db;

    public ThumbnailStore(File directory) {
        this.directory = directory;
        directory.mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(new File(directory, "thumbnails.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS thumbnails (thumb_key TEXT PRIMARY KEY, thumb_value BLOB NOT NULL)");
    }

    public File getDirectory() {
        return directory;
    }

    private SQLiteDatabase openDb() {
        if (db == null) {
            throw new StoreClosedException("thumbnail store is closed: " + directory);
        }
        return db;
    }

    private static String keyOf(byte[] key) {
        return new String(key, StandardCharsets.UTF_8);
    }

    public synchronized void putBytes(byte[] key, byte[] value) {
        ContentValues values = new ContentValues();
        values.put("thumb_key", keyOf(key));
        values.put("thumb_value", value);
        openDb().insertWithOnConflict("thumbnails", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The bytes stored under key, or null. */
    public synchronized byte[] getBytes(byte[] key) {
        Cursor cursor = openDb().rawQuery("SELECT thumb_value FROM thumbnails WHERE thumb_key=?", new String[]{keyOf(key)});
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** True when an entry was removed. */
    public synchronized boolean delete(byte[] key) {
        return openDb().delete("thumbnails", "thumb_key=?", new String[]{keyOf(key)}) > 0;
    }

    /** Gives the space of removed entries back to the file system. */
    public synchronized void compact() {
        openDb().execSQL("VACUUM");
    }

    public synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
