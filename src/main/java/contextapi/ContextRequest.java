package contextapi;

import android.database.Cursor;

import com.evernote.client.AbstractAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tiers.ConflictInfo;
import tiers.NoteAttributes;

/**
 * A request for the context of one note: the account's own notes related to it, found in the
 * account's database. A note is related when it shares a tag with it; more shared tags rank first,
 * then the most recently updated. Related content from outside sources is not searched here.
 * execute() reads the database: run it off the UI thread, then hand the request on for display.
 */
public class ContextRequest {

    private static final String RELATED_NOTES_QUERY = "SELECT n.guid, n.title, n.updated, n.author, COUNT(*) AS shared"
            + " FROM notes n JOIN note_tag t ON t.note_guid=n.guid"
            + " WHERE t.tag_guid IN (SELECT tag_guid FROM note_tag WHERE note_guid=?) AND n.guid<>? AND n.is_active=1"
            + " GROUP BY n.guid ORDER BY shared DESC, n.updated DESC";

    private final AbstractAccount account;
    private final String noteGuid;
    private final int maxResults;
    private final List<ConflictInfo> relatedNotes = new ArrayList<>();

    public ContextRequest(AbstractAccount account, String noteGuid, int maxResults) {
        this.account = account;
        this.noteGuid = noteGuid;
        this.maxResults = maxResults;
    }

    /** Looks up the related notes, replacing those of an earlier run. */
    public void execute() throws IOException {
        relatedNotes.clear();
        Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(RELATED_NOTES_QUERY,
                new String[]{noteGuid, noteGuid});
        try {
            while (relatedNotes.size() < maxResults && cursor.moveToNext()) {
                ConflictInfo note = new ConflictInfo();
                note.setGuid(cursor.getString(0));
                note.setTitle(cursor.getString(1));
                note.setUpdated(cursor.getLong(2));
                NoteAttributes attributes = new NoteAttributes();
                attributes.setAuthor(cursor.getString(3));
                note.setAttributes(attributes);
                relatedNotes.add(note);
            }
        } finally {
            cursor.close();
        }
    }

    /** The related notes, best first; empty before execute(). */
    public List<ConflictInfo> getRelatedNotes() {
        return relatedNotes;
    }
}
