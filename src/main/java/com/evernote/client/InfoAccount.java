/*
 * Serves as an account whose AppAccountInfo is fixed at construction, and opens its storage
 * through the application context. The main and secondary SQLite helpers and the Room database all
 * come from shared factory getInstance calls that are given this account or a name built from its
 * user id. Preferences are a private SharedPreferences file named after the user id.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.room.EldarenDatabase;
import com.evernote.provider.AccountDbHelper;

import java.io.IOException;

import data.SecondaryDatabaseHelper;

class InfoAccount extends AbstractAccount {

    private final AppAccountInfo info;

    InfoAccount(@NonNull AppAccountInfo info) {
        // This constructor always passes true for onlyFromCache; the other constructor lets the
        // caller choose it.
        super(info.accountType, true, true);
        this.info = info;
    }

    InfoAccount(@NonNull AppAccountInfo info, boolean onlyFromCache) {
        super(info.accountType, onlyFromCache, true);
        this.info = info;
    }

    @NonNull
    @Override
    protected AppAccountInfo createAccountInfo() {
        return info;
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createSqliteHelper() throws IOException {
        return AccountDbHelper.getInstance2(Evernote.getAppContext(), this);
    }

    @NonNull
    @Override
    protected EldarenDatabase createEldarenDatabase() throws IOException {
        Context context = Evernote.getAppContext();
        // Each user gets their own database file. For example, user id 42 gives the name
        // eldaren_42.
        String databaseName = "eldaren_" + getUserId();
        EldarenDatabase database;
        // Locking on the EldarenDatabase class object serializes concurrent getInstance calls that
        // pass through this method.
        synchronized (EldarenDatabase.class) {
            database = EldarenDatabase.Companion.getInstance(context, databaseName);
        }
        return database;
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createSecondarySqliteHelper() throws IOException {
        return SecondaryDatabaseHelper.getInstance(Evernote.getAppContext(), this);
    }

    @NonNull
    @Override
    protected SharedPreferences getPreferences() {
        // The file name is the decimal user id, so two accounts with different ids never share
        // preferences.
        return Evernote.getAppContext().getSharedPreferences(String.valueOf(getUserId()), Context.MODE_PRIVATE);
    }
}
