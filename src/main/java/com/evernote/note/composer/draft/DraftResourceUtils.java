package com.evernote.note.composer.draft;

import android.database.Cursor;

import com.evernote.client.AbstractAccount;

import java.io.IOException;

/**
 * Loads single resources of a note draft from the account's database.
 */
public final class DraftResourceUtils {

    private DraftResourceUtils() {
    }

    /** The row of resource guid (from linked_resources when linked), or null when there is none. */
    public static DraftResource loadResource(AbstractAccount account, String guid, boolean linked) throws IOException {
        try (Cursor c = account.getDatabase().getReadableDatabase().query(
                linked ? "linked_resources" : "resources", null, "guid=?", new String[] {guid}, null, null, null)) {
            return c.moveToFirst() ? new DraftResource(c, linked) : null;
        }
    }
}
