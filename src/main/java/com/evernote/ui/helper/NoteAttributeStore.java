package com.evernote.ui.helper;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.provider.AccountDbReader;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.BitmapFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eldaren.nav.EldarenIntents;
import share.NoteType;

/**
 * Reads single attributes of one note (title, sizes, content class, snippet, app data, resources)
 * from an account's database. Personal notes live in the notes tables, notes of linked notebooks in
 * the linked_* tables.
 */
public class NoteAttributeStore extends AccountDbReader {

    protected NoteAttributeStore(AbstractAccount account) {
        super(account);
    }

    public static NoteAttributeStore create(AbstractAccount account) {
        return new NoteAttributeStore(account);
    }

    private static String notesTable(boolean linked) {
        return linked ? "linked_notes" : "notes";
    }

    public boolean noteExists(String guid, boolean linked) {
        return queryString("SELECT guid FROM " + notesTable(linked) + " WHERE guid=?", guid) != null;
    }

    /** True for a note of a linked notebook (and not a personal one). */
    public boolean isLinkedNote(String guid) {
        return !noteExists(guid, false) && noteExists(guid, true);
    }

    public boolean isPersonalNoteGuid(String guid) {
        return noteExists(guid, false);
    }

    /** The note's row id in the personal notes table, or -1 when it is not there. */
    public int indexOfNote(String guid) {
        String rowId = queryString("SELECT rowid FROM notes WHERE guid=?", guid);
        return rowId == null ? -1 : Integer.parseInt(rowId);
    }

    /**
     * Personal, business (in a linked notebook of a business), linked (in another linked notebook)
     * or unknown when the note is not stored.
     */
    public NoteListAdapter.NoteType getNoteType(String guid) {
        if (noteExists(guid, false)) {
            return NoteListAdapter.NoteType.PERSONAL;
        }
        String businessId = queryString("SELECT b.business_id FROM linked_notes n JOIN remote_notebooks b"
                + " ON n.linked_notebook_guid=b.guid WHERE n.guid=?", guid);
        if (businessId == null) {
            return noteExists(guid, true) ? NoteListAdapter.NoteType.LINKED : NoteListAdapter.NoteType.UNKNOWN;
        }
        return Long.parseLong(businessId) > 0 ? NoteListAdapter.NoteType.BUSINESS : NoteListAdapter.NoteType.LINKED;
    }

    /** The note's notebook: its notebook guid, or for a linked note its linked notebook guid. */
    public String getSourceGuid(String guid, boolean linked) {
        return queryString("SELECT " + (linked ? "linked_notebook_guid" : "notebook_guid") + " FROM "
                + notesTable(linked) + " WHERE guid=?", guid);
    }

    /**
     * The note's notebook extras, under the keys NoteMetaView puts them in an intent: the guid of its
     * notebook (of its linked notebook for a linked note) and whether that notebook is linked.
     */
    public android.os.Bundle getNoteExtras(String guid, boolean linked) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("EXTRA_NB_GUID", getSourceGuid(guid, linked));
        extras.putBoolean("EXTRA_IS_LINKED_NB", linked);
        return extras;
    }

    /** Whose note it is, as getNoteType tells; null when the note is not stored. */
    public NoteHelper.OwnerType getOwnerType(String guid) {
        NoteListAdapter.NoteType type = getNoteType(guid);
        return type == NoteListAdapter.NoteType.UNKNOWN ? null : NoteHelper.OwnerType.valueOf(type.name());
    }

    public String getNoteTitle(String guid, boolean linked) {
        return queryString("SELECT title FROM " + notesTable(linked) + " WHERE guid=?", guid);
    }

    public long getContentLength(String guid, boolean linked) {
        return queryLong("SELECT content_length FROM " + notesTable(linked) + " WHERE guid=?", guid);
    }

    public String getContentClass(String guid, boolean linked) {
        return queryString("SELECT content_class FROM " + notesTable(linked) + " WHERE guid=?", guid);
    }

    /** The content hash as hex, or null. */
    public String getContentHash(String guid) {
        boolean linked = isLinkedNote(guid);
        return queryString("SELECT hex(content_hash) FROM " + notesTable(linked) + " WHERE guid=?", guid);
    }

    /** Content length plus the lengths of the note's resources. */
    public long computeNoteSize(String guid, long contentLength, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT SUM(length) FROM resources WHERE note_guid=?", new String[]{guid});
        try {
            return contentLength + (cursor.moveToFirst() ? cursor.getLong(0) : 0L);
        } finally {
            cursor.close();
        }
    }

    /** When the last note of the given kind (content class) was created; 0 when there is none. */
    public long getLastNoteCreatedTime(NoteType type) {
        return queryLong("SELECT MAX(created) FROM notes WHERE content_class=?", type.getKey());
    }

    public String getNoteSnippet(String guid) {
        return queryString("SELECT snippet FROM snippets_table WHERE note_guid=?", guid);
    }

    /** The snippet kept for the note (one table holds personal and linked notes). */
    public String getNoteSummary(String guid, boolean linked) {
        return getNoteSnippet(guid);
    }

    /** The note's content (ENML) from its content.enml file. */
    public String getNoteEnml(String guid, boolean linked) throws Exception {
        File file = new File(account.getLinkedProvider().getNotePath(guid, linked, false), "content.enml");
        return BitmapFileUtil.readFile(file).toString();
    }

    /** Content uris of the note's resources. */
    public ArrayList<Uri> getUris(String guid, boolean linked) {
        ArrayList<Uri> uris = new ArrayList<>();
        Uri base = linked ? ProviderContract.LinkedResources.CONTENT_URI : ProviderContract.Resources.CONTENT_URI;
        Cursor cursor = db().rawQuery("SELECT guid FROM " + (linked ? "linked_resources" : "resources")
                + " WHERE note_guid=?", new String[]{guid});
        try {
            while (cursor.moveToNext()) {
                uris.add(base.buildUpon().appendPath(cursor.getString(0)).build());
            }
        } finally {
            cursor.close();
        }
        return uris;
    }

    /** The note's attribute map (key to value). */
    public Map<String, String> getNoteAppData(String guid, boolean linked) {
        Map<String, String> data = new HashMap<>();
        Cursor cursor = db().rawQuery("SELECT key, value FROM "
                + (linked ? "linked_note_attribs_map_data" : "note_attribs_map_data") + " WHERE guid=?", new String[]{guid});
        try {
            while (cursor.moveToNext()) {
                data.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return data;
    }

    /** The attribute key the note's kind is kept under: its content class. */
    public String getShortcutKey(String guid) {
        return getContentClass(guid, isLinkedNote(guid));
    }

    /** The note's attribute stored under the key, or null. */
    public String getNoteShortcutValue(String guid, String key) {
        boolean linked = isLinkedNote(guid);
        return queryString("SELECT value FROM " + (linked ? "linked_note_attribs_map_data" : "note_attribs_map_data")
                + " WHERE guid=? AND key=?", guid, key);
    }

    /** Intent that opens the note; with findLinked, a linked note's notebook goes along (LINKED_NB). */
    public Intent getViewNoteIntent(String guid, boolean findLinked) {
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTE");
        intent.setClass(Evernote.getAppContext(), EldarenIntents.NoteRouter.INSTANCE.getNoteActivity());
        intent.putExtra("note_guid", guid);
        if (findLinked && isLinkedNote(guid)) {
            intent.putExtra("LINKED_NB", getSourceGuid(guid, true));
        }
        return intent;
    }

    /** Whether the note can't be changed at all, by its own restrictions or its notebook's (both tables are looked in). */
    public boolean isReadOnly(String guid, boolean linked) {
        return NoteInfoUtils.getNoteInfo(account, guid).readOnly;
    }

    /** Whether the notebook belongs to a space (a workspace); a note with no notebook yet is in none. */
    public boolean isInSpace(String notebookGuid) {
        return notebookGuid != null && queryString("SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid=?", notebookGuid) != null;
    }

    /**
     * The restriction flags (restriction.RestrictionFlags bits) of the space that holds the notebook,
     * its notebook_restrictions; 0 outside a space. Spaces map notebooks by guid, so linked does not
     * change the lookup.
     */
    public int getRestrictionFlags(String notebookGuid, boolean linked) {
        return (int) queryLong("SELECT w.notebook_restrictions FROM workspaces w JOIN workspaces_to_notebook wtn"
                + " ON wtn.workspace_guid = w.guid WHERE wtn.notebook_guid=?", notebookGuid);
    }

    /** Removes the note's row from the table the content uri names (notes or linked notes). */
    public void deleteNote(String guid, Uri contentUri) {
        boolean linked = ProviderContract.LinkedNotes.CONTENT_URI.equals(contentUri);
        try {
            account.getDatabase().getWritableDatabase().delete(notesTable(linked), "guid=?", new String[]{guid});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Downloads the note through session's note store and writes it into the notes table (updated in
     * place, or added when new) as a clean, synced row; with its content, that goes to its content.enml.
     */
    // The caller's (true, false, false) reads as the note store's getNote flags: the content, without resource data or recognition.
    public void updateLocalNote(String guid, com.evernote.client.NoteStoreClient session, boolean withContent,
                                boolean withResourcesData, boolean withResourcesRecognition) throws Exception {
        tiers.ConflictInfo note = session.getNote(guid, withContent, withResourcesData, withResourcesRecognition, false);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("guid", note.getGuid());
        values.put("notebook_guid", note.getNotebookGuid());
        values.put("title", note.getTitle());
        values.put("content_length", note.getContentLength());
        values.put("content_hash", note.getContentHash());
        values.put("created", note.getCreated());
        values.put("updated", note.getUpdated());
        values.put("deleted", note.getDeleted());
        values.put("is_active", note.isActive());
        values.put("usn", note.getUpdateSequenceNum());
        values.put("dirty", 0);
        values.put("cached", withContent && note.getContent() != null);
        if (withContent && note.getContent() != null) {
            File file = new File(account.getLinkedProvider().getNotePath(guid, false, true), "content.enml");
            BitmapFileUtil.writeFile(file.getPath(), note.getContent());
        }
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        if (db.update("notes", values, "guid=?", new String[]{guid}) == 0) {
            db.insert("notes", null, values);
        }
    }

    /** The note's update sequence number, looked up in the table the note is stored in; 0 for a note never synced. */
    public int getNoteUsn(String guid) {
        return getUpdateSequenceNum(guid, isLinkedNote(guid));
    }

    public int getUpdateSequenceNum(String guid, boolean linked) {
        return (int) queryLong("SELECT usn FROM " + notesTable(linked) + " WHERE guid=?", guid);
    }

    /** Whether the note has local changes not yet uploaded. */
    public boolean isNoteDirty(String guid, boolean linked) {
        return queryLong("SELECT dirty FROM " + notesTable(linked) + " WHERE guid=?", guid) > 0;
    }

    /** Whether the note's content is stored on the device. */
    public boolean isContentCached(String guid, boolean linked) {
        return queryLong("SELECT cached FROM " + notesTable(linked) + " WHERE guid=?", guid) > 0;
    }

    /** When the note was created (epoch milliseconds). */
    public long getCreatedTime(String guid, boolean linked) {
        return queryLong("SELECT created FROM " + notesTable(linked) + " WHERE guid=?", guid);
    }

    /** The guids, in order, that are stored as personal notes. */
    public List<String> filterGuids(List<String> guids) {
        List<String> stored = new ArrayList<>();
        for (String guid : guids) {
            if (noteExists(guid, false)) {
                stored.add(guid);
            }
        }
        return stored;
    }
}
