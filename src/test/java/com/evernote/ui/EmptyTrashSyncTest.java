package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;

import com.evernote.Evernote;
import com.evernote.client.StandInSignIn;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

/** The emptied trash reaches the service: its notes are removed there too, so no other install gets them back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: no list screen of another test, left open, hears this sync
public class EmptyTrashSyncTest {

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("tidy@example.org");

    @Test
    public void anEmptiedTrashRemovesItsNotesFromTheService() throws Exception {
        assertTrue(signIn.sync()); // the default notebook
        assertTrue(signIn.saveNote("n1", "Old list"));
        NoteListFragment notebook = open(2, signIn.account.info().getDefaultNotebookGuid(), 1);
        notebook.selectedNoteGuids.put(0, "n1");
        new NoteListDeleteListener(notebook).onClick(null, 0); // the delete dialog's OK
        assertTrue(signIn.sync());
        assertNotNull(signIn.serviceNote("n1")); // in the service's trash

        NoteListFragment trash = open(15, null, 1);
        Menu menu = new RoboMenu(trash.requireContext());
        new MenuInflater(trash.requireContext()).inflate(trash.getMenuResId(), menu);
        trash.onPrepareMenu(menu);
        assertTrue(trash.onOptionsItemSelected(menu.findItem(R.id.empty_trash)));
        assertEquals(0, open(15, null, 0).noteListAdapter.getCount());

        assertTrue(signIn.sync());
        assertNull(signIn.serviceNote("n1"));
        try (Cursor c = signIn.account.getDatabase().getReadableDatabase().rawQuery("SELECT 1 FROM notes", null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** The note list screen for FILTER_BY and KEY, after the tasks before it ran and it shows count notes. */
    private NoteListFragment open(int filterBy, String key, int count) throws InterruptedException {
        for (int i = 0; i < 40; i++) idle();
        Intent intent = new Intent(Evernote.getAppContext(), DrawerNoteListActivity.class).putExtra("FILTER_BY", filterBy).putExtra("KEY", key);
        ServiceLocator.accountManager().putAccountInIntent(intent, signIn.account);
        DrawerNoteListActivity screen = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        NoteListFragment list = (NoteListFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        for (int i = 0; i < 100 && (list.noteListAdapter == null || list.noteListAdapter.getCount() != count); i++) idle();
        return list;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
