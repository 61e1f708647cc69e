/*
 * Drives the shortcuts screen end to end against the signed-in account rule. A notebook shortcut
 * and then a note shortcut are added through the app's background tasks. The test then opens
 * ShortcutListActivity and checks that the rows are ordered newest first. It clicks each row to
 * inspect the intent that is started, and finally deletes the notebook's shortcut in edit mode and
 * checks the cache. idle() advances the main looper and sleeps, so both main-thread and background
 * work can progress.
 */
package com.obnevio.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.asynctask.CreateShortcutsAsyncTask;
import com.evernote.client.SignedInAccount;
import com.evernote.util.ShortcutAdditionTask;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

/** A notebook and a note added to the shortcuts, listed newest first on the shortcuts screen, opened and removed there. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutListTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void shortcutsAreListedNewestFirstOpenWhatTheyPointAtAndCanBeRemoved() throws Exception {
        String trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport"));
        // The notebook's list menu "add to shortcuts" (NoteListFragment, R.id.shortcuts), then the note's multi-select action.
        Intent add = new Intent().putExtra("guid", trips).putExtra("title", "Trips").putExtra("TYPE", ShortcutType.NOTEBOOK.getValue());
        // get() blocks until the task ends, so the notebook's shortcut always exists before the
        // note's; the order checked later depends on this.
        new ShortcutAdditionTask(Evernote.getAppContext(), signedIn.account, add, null).execute().get();
        new CreateShortcutsAsyncTask((result, closed) -> { }, signedIn.account, Collections.singletonList("n1"),
                Evernote.getAppContext(), null).execute().get();
        idle();

        // The home header's shortcut entrance opens the list.
        ShortcutListActivity screen = Robolectric.buildActivity(ShortcutListActivity.class).setup().get();
        ShortcutListFragment list = (ShortcutListFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        // Index 0 is the note, which was added second, so the list runs newest first.
        assertEquals("Packing list", list.getShortcutList().get(0).getLabel());
        assertEquals("Trips", list.getShortcutList().get(1).getLabel());
        RecyclerView rows = screen.findViewById(R.id.shortcut_list);
        // The RecyclerView is measured and laid out by hand so that it creates child rows; without
        // this, getChildAt returns null.
        rows.measure(1000, 1000);
        rows.layout(0, 0, 1000, 1000);

        rows.getChildAt(0).performClick();
        // getNextStartedActivity consumes the intent, so the next call returns the one started by
        // the notebook row.
        assertEquals("n1", shadowOf(screen).getNextStartedActivity().getStringExtra("note_guid"));
        rows.getChildAt(1).performClick();
        Intent notebook = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.obnevio.action.VIEW_NOTELIST", notebook.getAction());
        // The default of 0 keeps a missing extra from passing as the expected 2.
        assertEquals(2, notebook.getIntExtra("FILTER_BY", 0));
        assertEquals(trips, notebook.getStringExtra("KEY"));

        // Edit, select the notebook, delete: the note's shortcut stays.
        screen.findViewById(R.id.shortcut_edit).performClick();
        // In edit mode a row click selects the row instead of opening it.
        rows.getChildAt(1).performClick();
        screen.findViewById(R.id.shortcut_delete).performClick();
        // Deletion completes asynchronously, so the loop polls until one shortcut remains, giving
        // up after 100 rounds.
        for (int i = 0; i < 100 && list.getShortcutList().size() > 1; i++) {
            idle();
        }
        assertEquals(1, list.getShortcutList().size());
        // Cache keys take the form type value, an underscore, then the guid; only the note's key
        // should remain.
        assertEquals(Collections.singleton(ShortcutType.NOTE.getValue() + "_n1"), signedIn.account.getNotebookCache().getShortcutKeys());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // idleFor moves only the looper's clock, so the real sleep lets background tasks finish.
        Thread.sleep(20);
    }
}
