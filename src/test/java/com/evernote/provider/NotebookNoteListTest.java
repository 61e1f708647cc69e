/*
 * Checks that notebooks and draft notes created through the test account show up in the notebook
 * list and the note list. Each test makes notebooks with the account rule, then reads them back
 * with the same data sources and adapters the screens use. A note saved again under the same guid
 * into another notebook should appear only under its new notebook.
 */
package com.evernote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SignedInAccount;
import com.evernote.ui.helper.NoteCursorHelper;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.ui.notebook.NotebookDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notebooks made through the account service and notes saved as drafts into them, as the lists read them. */
@RunWith(RobolectricTestRunner.class)
public class NotebookNoteListTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();
    private final AbstractAccount account = signedIn.account;

    @Test
    public void aNotebookCreatedThroughTheServiceIsListedWithTheNotebooks() throws Exception {
        signedIn.notebook("Trips");

        // The combined notebook cursor is closed by the try block, which takes ownership of it
        // from the counts holder.
        NotebookDataSource.NotebookCounts counts = new NotebookDataSource(account).loadCombinedNotebooks(1, false, false, false);
        try (Cursor list = counts.cursor) {
            assertTrue(list.moveToFirst());
            assertEquals("Trips", list.getString(list.getColumnIndexOrThrow("nbname")));
            // A notebook made locally is expected to carry a dirty flag of 1.
            assertEquals(1, list.getInt(list.getColumnIndexOrThrow("dirty")));
            // Only the single notebook made above is expected, so the list holds exactly one row.
            assertEquals(1, list.getCount());
        }
    }

    @Test
    public void aNoteSavedIntoANotebookIsListedUnderItAndMovesWithIt() throws Exception {
        String trips = signedIn.notebook("Trips");
        String work = signedIn.notebook("Work");

        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport"));
        NoteListAdapter list = list(trips);
        assertEquals(1, list.getCount());
        assertEquals("n1", list.getGuid(0));
        assertEquals("Packing list", list.getTitle(0));
        assertEquals("Trips", list.getNotebookName(0));
        // The second notebook must stay empty, which shows the filter keeps the lists apart.
        assertEquals(0, list(work).getCount());

        // The note is saved again under the same guid "n1", so it should move to the other
        // notebook rather than be copied. The count checks that follow confirm it leaves "Trips".
        assertTrue(signedIn.saveNote("n1", work, "Packing list", "passport"));
        assertEquals(0, list(trips).getCount());
        assertEquals(1, list(work).getCount());
    }

    /**
     * Builds a note list filtered to one notebook guid and sorted by update date. It runs the
     * query and fails the test unless the query reports success, so callers get an adapter that is
     * already filled.
     */
    private NoteListAdapter list(String notebookGuid) {
        NoteCursorHelper filter = new NoteCursorHelper(account);
        filter.setFilter(2, notebookGuid, null);
        NoteListAdapter list = new NoteListAdapter(account, 0, NoteListAdapter.SortOrder.BY_DATE_UPDATED_91, filter);
        assertTrue(list.query(0));
        return list;
    }
}
