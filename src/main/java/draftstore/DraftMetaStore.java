package draftstore;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.draft.NoteMetaInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import logging.TaggedLogger;
import share.NoteType;

/**
 * Loads the meta info of a note's draft from the account's notes table (linked_notes for a note
 * of a linked notebook).
 */
public final class DraftMetaStore {

    private static final TaggedLogger LOG = TaggedLogger.forClass(DraftMetaStore.class);

    private DraftMetaStore() {
    }

    /**
     * The stored note's meta info; for a new note that has no row yet, a fresh one created now.
     * With withAppData the note's attribute map comes along.
     *
     * @return null when the note is not stored and is not new, or when the account's database can
     * no longer be opened
     */
    @Nullable
    public static NoteMetaInfo load(AbstractAccount account, String guid, boolean linked, boolean isNewNote,
                                    boolean withAppData) {
        try {
            return read(account, guid, linked, isNewNote, withAppData);
        } catch (IOException e) {
            LOG.errorWithThrowable("load(): the account's database can't be opened", e);
            return null;
        }
    }

    private static NoteMetaInfo read(AbstractAccount account, String guid, boolean linked, boolean isNewNote,
                                     boolean withAppData) throws IOException {
        NoteMetaInfo metaInfo = new NoteMetaInfo();
        metaInfo.setGuid(guid).setUserId(account);
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT notebook_guid, title, created, updated, source, source_url, source_app, author, content_class,"
                        + " usn, content_length, content_hash FROM " + (linked ? "linked_notes" : "notes")
                        + " WHERE guid=?", new String[] {guid})) {
            if (!c.moveToFirst()) {
                if (!isNewNote) {
                    return null;
                }
                long now = System.currentTimeMillis();
                return metaInfo.setCreated(now).setUpdated(now);
            }
            metaInfo.setNotebookGuid(c.getString(0), linked).setTitle(c.getString(1));
            metaInfo.setCreated(c.getLong(2)).setUpdated(c.getLong(3));
            metaInfo.setSource(c.getString(4)).setSourceUrl(c.getString(5)).setSourceApplication(c.getString(6))
                    .setAuthor(c.getString(7));
            if (c.getString(8) != null) {
                metaInfo.setContentClass(NoteType.fromValue(c.getString(8)));
            }
            metaInfo.setUsn(c.getInt(9)).setContentLength(c.getLong(10)).setContentHash(c.getBlob(11));
        }
        if (withAppData) {
            Map<String, String> appData = new HashMap<>();
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("SELECT key, value FROM "
                    + (linked ? "linked_note_attribs_map_data" : "note_attribs_map_data") + " WHERE guid=?",
                    new String[] {guid})) {
                while (c.moveToNext()) {
                    appData.put(c.getString(0), c.getString(1));
                }
            }
            metaInfo.putAllAppData(appData);
        }
        return metaInfo;
    }
}
