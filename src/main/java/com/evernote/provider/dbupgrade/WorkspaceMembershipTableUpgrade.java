package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds workspace_membership: which users belong to a workspace and with what privilege.
 */
public final class WorkspaceMembershipTableUpgrade {

    private static final String TABLE_NAME = "workspace_membership";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // No query of the tree reads this table yet; the columns follow its name (workspace, member, privilege).
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "workspace_guid VARCHAR(36) NOT NULL,"
                + "user_id INTEGER NOT NULL,"
                + "privilege INTEGER,"
                + "PRIMARY KEY (workspace_guid,user_id));");
    }
}
