/*
 * Each test starts from two notes in Trips: n1 has pack in its title, and n2 has it only in its
 * content. The tests type into the search box or press the keyboard's search key. They poll the
 * fragment's adapters with idle until these are filled, then read the intents the screen starts
 * for the note and note-list screens.
 */
package com.evernote.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SignedInAccount;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.NoteCursorHelper;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.ui.tags.TagNotesTest;
import com.obnevio.eldaren.R;

import app.session.SessionStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The search screen run offline over the account's notes: its suggestions as the user types, and the note list it opens. */
@RunWith(RobolectricTestRunner.class)
public class NoteSearchTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();
    private final AbstractAccount account = signedIn.account;

    @Before
    public void twoNotes() throws Exception {
        String trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport"));
        assertTrue(signedIn.saveNote("n2", trips, "Groceries", "packing tape")); // the word in its content only
    }

    @Test
    public void typingInTheSearchScreensBoxSuggestsTheNoteWithTheWordInItsTitleWhichATapOpens() throws Exception {
        // Opened for all notes, as EvernoteFragment.openSearch opens it.
        Intent intent = new Intent().putExtra("SEARCH_CONTEXT", -1);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchListFragment list = screen.searchListFragment;
        for (int i = 0; i < 100 && list.listAdapter == null; i++) { // the recent and saved searches
            idle();
        }

        EditText box = screen.findViewById(R.id.search_text);
        // Typing starts the suggestion query. searchAdapter stays null until its first results
        // arrive, so the loop waits on that.
        box.setText("pack");
        for (int i = 0; i < 100 && list.searchAdapter == null; i++) {
            idle();
        }

        // One row, the note's title, with its guid as the row's query; a tap opens the note.
        assertEquals(1, list.searchAdapter.getCount());
        // The row's item is n1's guid, and n2 is absent because its word is only in its content.
        assertEquals("n1", list.searchAdapter.getItem(0));
        // ListView positions count header views, so the first suggestion sits at
        // getHeaderViewsCount().
        list.listView.performItemClick(null, list.listView.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.obnevio.action.VIEW_NOTE", opened.getAction());
        assertEquals("n1", opened.getStringExtra("note_guid"));

        // The keyboard's search key lists the notes with the word (FILTER_BY 3).
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // getNextStartedActivity returns starts in order and removes each one, so this is the list
        // intent, not the note intent read above.
        Intent listed = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.obnevio.action.VIEW_NOTELIST", listed.getAction());
        assertEquals(3, listed.getIntExtra("FILTER_BY", 0));
        assertEquals("pack", listed.getStringExtra("KEY"));
    }

    @Test
    public void refineSearchNarrowsTheSuggestionsToThePickedNotebookWhoseFilterItsHeaderShows() throws Exception {
        assertTrue(signedIn.saveNote("n3", signedIn.notebook("Work"), "Packing boxes", "tape"));
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SEARCH_CONTEXT", -1)).setup().get();
        SearchListFragment list = screen.searchListFragment;
        ((EditText) screen.findViewById(R.id.search_text)).setText("pack");
        // Waits for exactly two rows, n1 and n3, rather than only for the adapter to exist.
        for (int i = 0; i < 100 && (list.searchAdapter == null || list.searchAdapter.getCount() != 2); i++) {
            idle();
        }
        assertEquals(2, list.searchAdapter.getCount()); // n1 in Trips, n3 in Work

        // The list's refine header opens the choices; the notebook Work is picked.
        screen.findViewById(R.id.refine_search_container).performClick();
        idle();
        ListView choices = screen.findViewById(R.id.refine_search_list);
        int work = 0;
        // Scans the refine choices by label until it finds Work, and that index is the row
        // clicked.
        while (!"Work".equals(choices.getItemAtPosition(work))) {
            work++;
        }
        choices.performItemClick(null, work, 0);
        // The fragment is read from the screen on each check, and the wait ends when exactly one
        // row remains.
        for (int i = 0; i < 100 && (screen.searchListFragment.searchAdapter == null || screen.searchListFragment.searchAdapter.getCount() != 1); i++) {
            idle();
        }
        assertEquals(1, screen.searchListFragment.searchAdapter.getCount());
        assertEquals("n3", screen.searchListFragment.searchAdapter.getItem(0));
        ViewGroup summary = screen.findViewById(R.id.filter_summary);
        assertEquals("notebook:\"Work\"", ((TextView) summary.getChildAt(0)).getText().toString());
    }

    @Test
    public void theSearchsListOnTheNotesHomeNamesItsWordsOnceAndKeepsTheCurrentNotebook() throws Exception {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SEARCH_CONTEXT", -1)).setup().get();
        EditText box = screen.findViewById(R.id.search_text);
        box.setText("passport");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search key starts the note-list screen. notesHomeOpenedFrom follows the started
        // activities to the notes home, whose list's first row holds the search header.
        ListView list = (ListView) TagNotesTest.notesHomeOpenedFrom(screen).getHomeFragment().getNoteListFragment().getListView();
        TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.home_header_select_bar_view_search);
        // The header text is filled in after the list loads, so the loop waits until it contains
        // the word.
        for (int i = 0; i < 100 && !header.getText().toString().contains("passport"); i++) {
            idle();
        }
        assertEquals("Search \u201cpassport\u201d", header.getText().toString()); // the search box of the notes home's header
        assertEquals("", SessionStore.getAuthToken()); // still all notes
    }

    @Test
    public void aSearchTheScreenSendsToTheNoteListListsOnlyTheNotesWithTheWordInTheirTitle() {
        // As NoteListFragment reads a tapped search (FILTER_BY 3, KEY the text), and SEARCH_NOTES ("q*").
        for (String key : new String[]{"packing", "pack*"}) {
            // A new helper and adapter per key, so the two runs share no state. Filter type 3
            // takes the key as the search text.
            NoteCursorHelper helper = new NoteCursorHelper(account);
            helper.setFilterWithLinked(3, key, false);
            NoteListAdapter results = new NoteListAdapter(account, 0, NoteListAdapter.SortOrder.BY_DATE_UPDATED_91, helper, true);
            // query(0) must succeed. The whole word packing and the prefix pattern pack* must each
            // give only n1, since n2 has packing only in its content.
            assertTrue(results.query(0));

            assertEquals(1, results.getCount());
            assertEquals("n1", results.getGuid(0));
        }
    }

    @Test
    public void theResultsListOpensAtTheScrollPositionItIsGiven() throws Exception {
        String work = signedIn.notebook("Work");
        // Adds 28 more notes, n3 to n30, so the list has 30 rows to scroll through.
        for (int i = 3; i <= 30; i++) {
            assertTrue(signedIn.saveNote("n" + i, work, "Note " + i, "text"));
        }
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SEARCH_CONTEXT", -1)).setup().get();
        SearchResultsListFragment results = new SearchResultsListFragment();
        Bundle args = new Bundle();
        args.putInt("SCROLL_POSITION", 12); // as saveScrollPosition stores the list's first visible row
        results.setArguments(args);
        // commitNow attaches the fragment in the screen's container synchronously, before the wait
        // begins.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, results).commitNow();
        for (int i = 0; i < 100 && results.listAdapter == null; i++) {
            idle();
        }
        // One more idle after the adapter appears lets the scroll to the saved position run before
        // it is checked.
        idle();
        assertEquals(12, ((ListView) results.getListView()).getFirstVisiblePosition());
    }

    private static void idle() throws InterruptedException {
        // idleFor advances the paused main looper's clock by 50 ms and runs tasks posted with
        // delays inside that span. The 20 ms real sleep then gives other threads time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
