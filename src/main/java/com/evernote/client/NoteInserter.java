package com.evernote.client;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.List;

import tiers.ConflictInfo;
import tiers.NoteAttributes;
import tiers.NoteMetadata;
import tiers.Resource;

/**
 * Stores notes of a linked notebook in the account's database: their rows in linked_notes and,
 * when asked, their resources' rows in linked_resources, under the linked notebook's guid (the
 * user's own notes: in notes and resources).
 */
public final class NoteInserter {

    private NoteInserter() {
    }

    /** Inserts (or replaces) the notes as rows of the user's own notes, as insertLinkedNotes does. */
    public static void insertNotes(AbstractAccount account, List<ConflictInfo> notes, boolean withResources) throws IOException {
        insertLinkedNotes(account, notes, null, null, null, withResources);
    }

    /**
     * Inserts (or replaces) the notes as rows of the linked notebook linkedNotebookGuid, not yet
     * cached nor dirty (the caller marks them). shareKey is stored as the notes' note_share_key;
     * restrictions, the notebook's note restrictions, are not stored with the notes.
     * withResources also stores each note's resources. A null linkedNotebookGuid stores the user's own notes.
     */
    public static void insertLinkedNotes(AbstractAccount account, List<ConflictInfo> notes, String linkedNotebookGuid,
                                         String shareKey, NoteMetadata restrictions, boolean withResources) throws IOException {
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        boolean linked = linkedNotebookGuid != null;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (ConflictInfo note : notes) {
                values.clear();
                values.put("guid", note.getGuid());
                values.put("notebook_guid", note.getNotebookGuid());
                values.put("title", note.getTitle());
                values.put("content_length", note.getContentLength());
                values.put("content_hash", note.getContentHash());
                values.put("created", note.getCreated());
                values.put("updated", note.getUpdated());
                values.put("deleted", note.getDeleted());
                values.put("is_active", note.isActive() ? 1 : 0);
                values.put("usn", note.getUpdateSequenceNum());
                values.put("cached", 0);
                values.put("dirty", 0);
                NoteAttributes attributes = note.getAttributes();
                if (attributes != null) {
                    putAttributes(values, attributes);
                }
                if (linked) {
                    values.put("note_share_key", shareKey);
                    values.put("linked_notebook_guid", linkedNotebookGuid);
                }
                db.insertWithOnConflict(linked ? "linked_notes" : "notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                if (withResources && note.getResources() != null) {
                    for (Resource resource : note.getResources()) {
                        values.clear();
                        values.put("guid", resource.getGuid());
                        values.put("note_guid", note.getGuid());
                        values.put("mime", resource.getMime());
                        values.put("width", resource.getWidth());
                        values.put("height", resource.getHeight());
                        values.put("usn", resource.getUpdateSequenceNum());
                        values.put("hash", resource.getData() == null ? null : resource.getData().getBodyHash());
                        values.put("length", resource.getData() == null ? 0 : resource.getData().getSize());
                        values.put("cached", 0);
                        values.put("dirty", 0);
                        values.put("has_recognition", resource.getRecognition() != null ? 1 : 0);
                        values.put("reco_cached", 0);
                        if (linked) {
                            values.put("linked_notebook_guid", linkedNotebookGuid);
                        }
                        db.insertWithOnConflict(linked ? "linked_resources" : "resources", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Puts a note's attributes into its row (of notes or linked_notes). */
    static void putAttributes(ContentValues values, NoteAttributes attributes) {
        values.put("subject_date", attributes.getSubjectDate());
        values.put("latitude", attributes.getLatitude());
        values.put("longitude", attributes.getLongitude());
        values.put("altitude", attributes.getAltitude());
        values.put("author", attributes.getAuthor());
        values.put("source", attributes.getSource());
        values.put("source_url", attributes.getSourceURL());
        values.put("source_app", attributes.getSourceApplication());
        values.put("place_name", attributes.getPlaceName());
        values.put("content_class", attributes.getContentClass());
        values.put("note_share_date", attributes.getShareDate());
    }
}
