package com.evernote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.UserAccountInfo;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.ui.helper.NoteCursorHelper;
import com.evernote.ui.helper.NoteListAdapter2;
import com.evernote.ui.notebook.NotebookDataSource;
import com.evernote.util.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Notebooks made through the account service and notes saved as drafts into them, as the lists read them. */
@RunWith(RobolectricTestRunner.class)
public class NotebookNoteListTest {

    private final AbstractAccount account = UserAccountInfo.newAccount(7);

    @Before
    public void signIn() {
        ((Evernote) Evernote.getAppContext()).initializeLibraries(); // as once the privacy policy is agreed
        ServiceLocator.accountManager().setActiveAccount(account); // as LandingActivity's sign-in
    }

    @After
    public void signOut() throws Exception {
        account.getDatabase().close();
        ServiceLocator.accountManager().removeAccount(account);
    }

    @Test
    public void aNotebookCreatedThroughTheServiceIsListedWithTheNotebooks() throws Exception {
        notebook("Trips");

        NotebookDataSource.NotebookCounts counts = new NotebookDataSource(account).loadCombinedNotebooks(1, false, false, false);
        try (Cursor list = counts.cursor) {
            assertTrue(list.moveToFirst());
            assertEquals("Trips", list.getString(list.getColumnIndexOrThrow("nbname")));
            assertEquals(1, list.getInt(list.getColumnIndexOrThrow("dirty")));
            assertEquals(1, list.getCount());
        }
    }

    @Test
    public void aNoteSavedIntoANotebookIsListedUnderItAndMovesWithIt() throws Exception {
        String trips = notebook("Trips");
        String work = notebook("Work");

        assertTrue(save("n1", trips));
        NoteListAdapter2 list = list(trips);
        assertEquals(1, list.getCount());
        assertEquals("n1", list.getGuid(0));
        assertEquals("Packing list", list.getTitle(0));
        assertEquals("Trips", list.getNotebookName(0));
        assertEquals(0, list(work).getCount());

        assertTrue(save("n1", work));
        assertEquals(0, list(trips).getCount());
        assertEquals(1, list(work).getCount());
    }

    /** Creates a personal notebook as NotebookController's new-notebook dialog does; returns its guid. */
    private String notebook(String name) throws InterruptedException {
        Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK").putExtra("name", name)
                .putExtra("stack", (String) null).putExtra("is_linked", false).putExtra("is_business", false);
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        EvernoteService service = Robolectric.buildService(EvernoteService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        try (Cursor c = account.notebookHelper().db().rawQuery("SELECT guid FROM notebooks WHERE name=?", new String[]{name})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private boolean save(String guid, String notebookGuid) throws Exception {
        // As NoteDraftSaver makes a new note's meta info.
        long now = System.currentTimeMillis();
        NoteMetaInfo meta = new NoteMetaInfo().setGuid(guid).setNotebookGuid(notebookGuid, false).setTitle("Packing list")
                .setUserId(account).setCreated(now).setUpdated(now);
        File content = new File(Evernote.getAppContext().getCacheDir(), guid + ".enml");
        Files.write(content.toPath(), "<en-note><div>passport</div></en-note>".getBytes(StandardCharsets.UTF_8));
        return new NoteDraft(meta, content, null, true, Collections::emptyList).save();
    }

    private NoteListAdapter2 list(String notebookGuid) {
        NoteCursorHelper filter = new NoteCursorHelper(account);
        filter.setFilter(2, notebookGuid, null);
        NoteListAdapter2 list = new NoteListAdapter2(account, 0, NoteListAdapter2.SortOrder.BY_DATE_UPDATED_91, filter);
        assertTrue(list.query(0));
        return list;
    }
}
