package com.evernote.messaging;

import android.database.Cursor;
import android.util.Pair;
import android.util.SparseArray;

import com.evernote.client.AbstractAccount;

import java.io.IOException;

/**
 * The message participants and blocked threads of one account.
 */
public class MessageAddressFormatter {

    protected final AbstractAccount account;

    protected MessageAddressFormatter(AbstractAccount account) {
        this.account = account;
    }

    public static MessageAddressFormatter create(AbstractAccount account) {
        return new MessageAddressFormatter(account);
    }

    /** The stored user profiles: user id to (name, photo url). */
    public SparseArray<Pair<String, String>> cachedProfiles() {
        SparseArray<Pair<String, String>> profiles = new SparseArray<>();
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery("SELECT user_id, name, photo_url FROM user_profile", null);
            try {
                while (cursor.moveToNext()) {
                    profiles.put(cursor.getInt(0), new Pair<>(cursor.getString(1), cursor.getString(2)));
                }
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return profiles;
    }
}
