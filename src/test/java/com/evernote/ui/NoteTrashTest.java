/*
 * Drives the note list screen through a delete, a restore and an emptied trash, checking after
 * each step which note guids the notebook's list and the trash list show. Each check builds a
 * fresh DrawerNoteListActivity through open, which first idles so earlier posted work finishes and
 * then waits until the adapter holds the expected number of rows. shown reads the guids in adapter
 * order, and menu builds the options menu the fragment would show. The test uses filter 2 with a
 * notebook key as the notebook's list and 15 with no key as the trash.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;

import com.evernote.Evernote;
import com.evernote.asynctask.RestoreNoteAsyncTask;
import com.evernote.client.SignedInAccount;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A note deleted from its notebook's list goes to the trash list, comes back by restore, and the emptied trash removes it. */
@RunWith(RobolectricTestRunner.class)
public class NoteTrashTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void aDeletedNoteLeavesItsNotebookForTheTrashWhichRestoresItOrRemovesItForGood() throws Exception {
        String trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport"));
        assertTrue(signedIn.saveNote("n2", trips, "Groceries", "milk"));
        // The count of 2 waits until both saved notes are listed, since the adapter may still be
        // null or loading right after setup.
        NoteListFragment notebook = open(2, trips, 2);
        // findItem returns null for an item missing from the inflated and prepared menu, so this
        // holds only while the notebook's menu lacks the empty-trash item.
        assertNull(menu(notebook).findItem(R.id.empty_trash)); // only the trash's menu empties it

        // The delete listener acts on the fragment's selected guids; n1 at key 0 selects just that
        // note, as a ticked row would.
        notebook.selectedNoteGuids.put(0, "n1");
        new NoteListDeleteListener(notebook).onClick(null, 0); // the delete dialog's OK
        // Reopening with a count of 1 waits until the delete has been applied, so only n2 shows.
        assertEquals(Collections.singletonList("n2"), shown(open(2, trips, 1)));
        NoteListFragment trash = open(15, null, 1); // as the trash shortcut opens it
        assertEquals(Collections.singletonList("n1"), shown(trash));

        // The trash's restore item, as its action mode runs it.
        new RestoreNoteAsyncTask(trash, trash.getAccount(), Collections.singletonList("n1"), trash.filterHelper.getFilterType() == 15).executeMultiNoteTask();
        // The restored note comes back after n2, so the expected order is [n2, n1] as the list
        // sorts them.
        assertEquals(Arrays.asList("n2", "n1"), shown(open(2, trips, 2)));

        // The same selection on the first fragment deletes n1 again, giving the trash a note to
        // empty.
        notebook.selectedNoteGuids.put(0, "n1");
        new NoteListDeleteListener(notebook).onClick(null, 0);
        trash = open(15, null, 1);
        // A true result means the fragment handled the empty-trash item itself.
        assertTrue(trash.onOptionsItemSelected(menu(trash).findItem(R.id.empty_trash)));
        // A count of 0 waits until the emptied trash reloads with no rows.
        assertEquals(Collections.emptyList(), shown(open(15, null, 0)));
        assertEquals(Collections.singletonList("n2"), shown(open(2, trips, 1)));
    }

    /** The note list screen for FILTER_BY and KEY, after the tasks before it ran and it shows count notes. */
    private NoteListFragment open(int filterBy, String key, int count) throws InterruptedException {
        // Forty rounds of 50 ms looper time plus a 20 ms real sleep let tasks from the previous
        // step finish before the new screen queries.
        for (int i = 0; i < 40; i++) idle();
        Intent intent = new Intent(Evernote.getAppContext(), DrawerNoteListActivity.class).putExtra("FILTER_BY", filterBy).putExtra("KEY", key);
        ServiceLocator.accountManager().putAccountInIntent(intent, signedIn.account);
        DrawerNoteListActivity screen = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        NoteListFragment list = (NoteListFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        // After 100 rounds the loop gives up and returns the list anyway, so a wrong count
        // surfaces in the caller's assertion.
        for (int i = 0; i < 100 && (list.noteListAdapter == null || list.noteListAdapter.getCount() != count); i++) idle();
        return list;
    }

    private static List<String> shown(NoteListFragment list) {
        List<String> guids = new ArrayList<>();
        // A null adapter yields an empty list instead of failing.
        for (int i = 0; list.noteListAdapter != null && i < list.noteListAdapter.getCount(); i++) guids.add(list.noteListAdapter.getGuid(i));
        return guids;
    }

    private static Menu menu(NoteListFragment list) { // the list's options menu as the toolbar shows it
        Menu menu = new RoboMenu(list.requireContext());
        new MenuInflater(list.requireContext()).inflate(list.getMenuResId(), menu);
        // Preparing after inflating lets the fragment hide or remove items, so the menu matches
        // what the toolbar would show.
        list.onPrepareMenu(menu);
        return menu;
    }

    private static void idle() throws InterruptedException {
        // idleFor advances the looper clock by 50 ms and runs the tasks then due; the sleep gives
        // worker threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
