package com.evernote.ui.helper;

import android.database.Cursor;

import com.evernote.client.AbstractAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import query.CursorConverter;

/**
 * Reads a note's resource rows (linked_resources for a linked note, else resources) by their hex
 * hashes, each row turned into a value by the converter.
 */
public final class ResourceQueryHelper {

    private ResourceQueryHelper() {
    }

    /** The rows come in the order of the hashes; a hash with no row adds nothing. */
    public static <T> List<T> queryResources(AbstractAccount account, String noteGuid, boolean linked,
                                             List<String> hexHashes, CursorConverter<T> converter)
            throws IOException {
        List<T> result = new ArrayList<>();
        String sql = "SELECT * FROM " + (linked ? "linked_resources" : "resources")
                + " WHERE note_guid=? AND lower(hex(hash))=?";
        for (String hash : hexHashes) {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(sql,
                    new String[]{noteGuid, hash.toLowerCase()});
            try {
                while (cursor.moveToNext()) {
                    result.add(converter.convert(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
