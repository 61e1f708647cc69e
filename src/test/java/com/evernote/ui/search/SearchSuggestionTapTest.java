package com.evernote.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.client.SignedInAccount;
import com.evernote.ui.SearchActivity;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The search screen's tag and notebook suggestions (their queries are guids): a tap lists the tag's or the notebook's notes. */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionTapTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void tappingATagOrNotebookSuggestionListsItsNotes() throws Exception {
        String trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport", "Travel"));
        Cursor tag = signedIn.account.getDatabase().getReadableDatabase().rawQuery("SELECT guid FROM tags_table", null);
        assertTrue(tag.moveToFirst());
        // Opened with no notebook in SEARCH_CONTEXT 1, as a tag's note list opens it: tags and notebooks are suggested.
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SEARCH_CONTEXT", 1)).setup().get();
        SearchListFragment list = screen.searchListFragment;
        for (int i = 0; i < 100 && list.listAdapter == null; i++) {
            idle();
        }
        ((EditText) screen.findViewById(R.id.search_text)).setText("tr");
        for (int i = 0; i < 100 && list.searchAdapter == null; i++) {
            idle();
        }

        assertEquals(2, list.searchAdapter.getCount()); // the tag's row, then the notebook's (by type)
        Intent tagNotes = tap(screen, list, 0);
        assertEquals("com.obnevio.action.VIEW_NOTELIST", tagNotes.getAction());
        assertEquals(1, tagNotes.getIntExtra("FILTER_BY", 0)); // as TagSearchRunnable lists a tag's notes
        assertEquals(tag.getString(0), tagNotes.getStringExtra("KEY"));
        Intent notebookNotes = tap(screen, list, 1);
        assertEquals(2, notebookNotes.getIntExtra("FILTER_BY", 0)); // as NotebookLookupTask lists a notebook's notes
        assertEquals(trips, notebookNotes.getStringExtra("KEY"));
        tag.close();
    }

    private static Intent tap(SearchActivity screen, SearchListFragment list, int row) throws InterruptedException {
        list.listView.performItemClick(null, list.listView.getHeaderViewsCount() + row, 0);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) { // the tag or notebook is looked up on a thread
            idle();
            started = shadowOf(screen).getNextStartedActivity();
        }
        return started;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
