package com.evernote.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.UserAccountInfo;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.NoteCursorHelper;
import com.evernote.ui.helper.NoteListAdapter2;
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
import java.time.Duration;
import java.util.Collections;

/** The search screen run offline over the account's notes: its suggestions as the user types, and the note list it opens. */
@RunWith(RobolectricTestRunner.class)
public class NoteSearchTest {

    private final AbstractAccount account = UserAccountInfo.newAccount(7);
    private String trips;

    @Before
    public void signIn() throws Exception {
        ((Evernote) Evernote.getAppContext()).initializeLibraries(); // as once the privacy policy is agreed
        ServiceLocator.accountManager().setActiveAccount(account); // as LandingActivity's sign-in
        // A notebook made as NotebookController's dialog makes it, and two notes saved into it.
        Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK").putExtra("name", "Trips").putExtra("is_linked", false);
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        EvernoteService service = Robolectric.buildService(EvernoteService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        try (Cursor c = Evernote.getAppContext().getContentResolver().query(ProviderContract.Notebooks.CONTENT_URI,
                new String[]{"guid"}, "name=?", new String[]{"Trips"}, null)) {
            assertTrue(c.moveToFirst());
            trips = c.getString(0);
            assertTrue(save("n1", trips, "Packing list", "passport"));
            assertTrue(save("n2", trips, "Groceries", "packing tape")); // the word in its content only
        }
    }

    @After
    public void signOut() throws Exception {
        account.getDatabase().close();
        ServiceLocator.accountManager().removeAccount(account);
    }

    @Test
    public void typingInTheSearchScreenSuggestsTheNoteWithTheWordInItsTitle() throws Exception {
        // Opened from the home screen's search bar while the notebook is chosen (HomeHeaderSelectBarView).
        Intent intent = new Intent().putExtra("SEARCH_CONTEXT", 1).putExtra("SEARCH_CONTEXT_QUERY", "notebook:\"Trips\"")
                .putExtra("NB_GUID", trips);
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchListFragment list = screen.searchListFragment;

        // As the search box passes on typed text: the scoped mode, then the text.
        list.setSearchMode(false);
        screen.setFilterText("pack");
        list.onSearchTextChanged("pack");
        for (int i = 0; i < 100 && list.searchAdapter == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        // One row, the note's title, with its guid as the row's query.
        assertEquals(1, list.searchAdapter.getCount());
        assertEquals("n1", list.searchAdapter.getItem(0));
    }

    @Test
    public void aSearchTheScreenSendsToTheNoteListListsOnlyTheNotesWithTheWordInTheirTitle() {
        // As NoteListFragment reads a tapped search (FILTER_BY 3, KEY the text), and SEARCH_NOTES ("q*").
        for (String key : new String[]{"packing", "pack*"}) {
            NoteCursorHelper helper = new NoteCursorHelper(account);
            helper.setFilterWithLinked(3, key, false);
            NoteListAdapter2 results = new NoteListAdapter2(account, 0, NoteListAdapter2.SortOrder.BY_DATE_UPDATED_91, helper, true);
            assertTrue(results.query(0));

            assertEquals(1, results.getCount());
            assertEquals("n1", results.getGuid(0));
        }
    }

    private boolean save(String guid, String notebookGuid, String title, String text) throws Exception {
        long now = System.currentTimeMillis(); // as NoteDraftSaver makes a new note's meta info
        NoteMetaInfo meta = new NoteMetaInfo().setGuid(guid).setNotebookGuid(notebookGuid, false).setTitle(title)
                .setUserId(account).setCreated(now).setUpdated(now);
        File content = new File(Evernote.getAppContext().getCacheDir(), guid + ".enml");
        Files.write(content.toPath(), ("<en-note><div>" + text + "</div></en-note>").getBytes(StandardCharsets.UTF_8));
        return new NoteDraft(meta, content, null, true, Collections::emptyList).save();
    }
}
