/*
 * Moves a note to the trash with DeleteNotesAsyncTask, opens it the way the trash list does, and
 * restores it from its toolbar menu. Each state change is confirmed by waitFor. It polls the
 * note's is_active column, read as a string, until it reads 0 after the delete and 1 after the
 * restore.
 */
package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import com.evernote.asynctask.DeleteNotesAsyncTask;
import com.evernote.client.SignedInAccount;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A note opened from the trash list shows the trash on its toolbar, whose menu restores it. */
@RunWith(RobolectricTestRunner.class)
public class TrashNoteRestoreTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void aTrashedNoteIsRestoredFromItsToolbarMenu() throws Exception {
        assertTrue(signedIn.saveNote("n1", signedIn.notebook("Trips"), "Packing list", "passport"));
        new DeleteNotesAsyncTask(null, signedIn.account, Collections.singletonList("n1"), false).executeMultiNoteTask();
        waitFor("0");

        Intent intent = signedIn.account.getHelperSet().getViewNoteIntent("n1", true).putExtra("DELETED_NOTE", true); // as the trash list opens it
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();
        CeNoteFragment note = (CeNoteFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        // One idle lets the fragment build its toolbar menu before the restore item's visibility
        // and the Trash title are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = note.getToolbar().getMenu();
        assertTrue(menu.findItem(R.id.restore_note).isVisible());
        assertEquals(screen.getString(R.string.trash), note.getToolbar().getTitle().toString());

        // performIdentifierAction returns true when the id matched a menu item. The restore itself
        // is checked through the database.
        assertTrue(menu.performIdentifierAction(R.id.restore_note, 0));
        waitFor("1");
    }

    /** Waits until the note's is_active is so. */
    private void waitFor(String active) throws Exception {
        // Runs up to 100 rounds of looper idle plus a 20 ms sleep. If the value never matches, the
        // final assertEquals reports the last value read.
        for (int i = 0; i < 100 && !active.equals(isActive()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(active, isActive());
    }

    private String isActive() throws Exception {
        try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery("SELECT is_active FROM notes WHERE guid=?", new String[]{"n1"})) {
            // Returns null when no row has the guid. Null never equals the expected text, so
            // waitFor runs out its rounds and fails.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
