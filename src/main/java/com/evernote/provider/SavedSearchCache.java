package com.evernote.provider;

import android.database.Cursor;

import com.evernote.client.AbstractAccount;

import java.io.IOException;

/**
 * The saved searches of one account.
 */
public class SavedSearchCache {

    protected final AbstractAccount account;

    protected SavedSearchCache(AbstractAccount account) {
        this.account = account;
    }

    public static SavedSearchCache create(AbstractAccount account) {
        return new SavedSearchCache(account);
    }

    /** The name of the tag with that guid, from linked_tags_table for a linked tag; null when none. */
    public String getTagName(String guid, boolean linked) throws IOException {
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT name FROM " + (linked ? "linked_tags_table" : "tags_table") + " WHERE guid=?", new String[]{guid})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
