package com.evernote.clipper;

import android.database.Cursor;

import com.evernote.client.AbstractAccount;

import java.io.IOException;

/** What the web clipper needs to know of an account. */
public final class ClipperAccountUtil {

    private ClipperAccountUtil() {
    }

    /** Whether the account holds a note clipped from the web (a note whose source is a web clip). */
    public static boolean accountHasClipNotes(AbstractAccount account) {
        try (Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT 1 FROM notes WHERE source LIKE ? LIMIT 1", new String[] {"web.clip%"})) {
            return cursor.moveToFirst();
        } catch (IOException e) {
            // An account database that can't be opened shows no clip notes.
            return false;
        }
    }
}
