package notetasks;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.util.ServiceLocator;

/**
 * Keeps a flag (key -> value) with a note in its application data (the note_attribs_map_data
 * table), off the main thread, and marks the note dirty so the flag syncs.
 */
public class NoteFlagTask {
    private final String noteGuid;
    private final String draftNoteGuid;
    private final String notebookGuid;
    private final AppAccountInfo accountInfo;

    public NoteFlagTask(String noteGuid, String draftNoteGuid, String notebookGuid, AppAccountInfo accountInfo) {
        this.noteGuid = noteGuid;
        this.draftNoteGuid = draftNoteGuid;
        this.notebookGuid = notebookGuid;
        this.accountInfo = accountInfo;
    }

    /** Stores the flag; a note not saved yet is named by its draft's guid. */
    public void setFlag(Activity activity, final String key, final String value) {
        final String guid = noteGuid != null ? noteGuid : draftNoteGuid;
        new Thread(() -> {
            AbstractAccount account = ServiceLocator.accountManager().getAccount((int) accountInfo.getUserId());
            try {
                SQLiteDatabase db = account.getDatabase().getWritableDatabase();
                NoteDraft.putAppData(db, guid, key, value);
                ContentValues dirty = new ContentValues();
                dirty.put("dirty", 1);
                db.update("notes", dirty, "guid=?", new String[]{guid});
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }
}
