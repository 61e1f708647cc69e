package com.evernote.provider;

import android.database.Cursor;

import com.evernote.client.AbstractAccount;

import java.io.IOException;

/**
 * Reads one account's tags that came from linked notebooks (the linked_tags_table table).
 */
public class TagHelper {

    /** Where a linked tag comes from: its linked notebook and that notebook's owner. */
    public static class LinkInfo {
        public final String linkedNotebookGuid;
        public final long ownerId;

        public LinkInfo(String linkedNotebookGuid, long ownerId) {
            this.linkedNotebookGuid = linkedNotebookGuid;
            this.ownerId = ownerId;
        }
    }

    protected final AbstractAccount account;

    protected TagHelper(AbstractAccount account) {
        this.account = account;
    }

    public static TagHelper create(AbstractAccount account) {
        return new TagHelper(account);
    }

    /** The linked notebook and owner of tag {@code tagGuid}; a tag of no linked notebook gives (null, 0). */
    public LinkInfo getLinkInfo(String tagGuid) {
        try {
            Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT t.linked_notebook_guid, n.user_id FROM linked_tags_table t"
                            + " LEFT JOIN remote_notebooks n ON n.guid=t.linked_notebook_guid WHERE t.guid=? LIMIT 1",
                    new String[]{tagGuid});
            try {
                return cursor.moveToFirst() ? new LinkInfo(cursor.getString(0), cursor.getLong(1)) : new LinkInfo(null, 0);
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
