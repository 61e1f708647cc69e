package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's second SQLite database (AbstractAccount.getSecondaryDatabase), one file per user.
 * No caller reads a table of it yet, so it opens with no schema of its own.
 */
public final class SecondaryDatabaseHelper extends SQLiteOpenHelper {
    private static final Map<Integer, SecondaryDatabaseHelper> INSTANCES = new HashMap<>();

    private SecondaryDatabaseHelper(Context context, int userId) {
        super(context.getApplicationContext(), "secondary-" + userId + ".db", null, 1);
    }

    /** One helper per user, so every caller shares the same connection. */
    @NonNull
    public static synchronized SecondaryDatabaseHelper getInstance(@NonNull Context context, @NonNull AbstractAccount account) {
        SecondaryDatabaseHelper helper = INSTANCES.get(account.getUserId());
        if (helper == null) {
            helper = new SecondaryDatabaseHelper(context, account.getUserId());
            INSTANCES.put(account.getUserId(), helper);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // no tables of its own (see the class comment)
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only one
    }
}
