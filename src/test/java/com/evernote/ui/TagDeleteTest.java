/*
 * Deletes a tag through the confirmation's OK on a tag-filtered note list, then runs the resulting
 * service intent and checks the database and the broadcasts. The flow saves a note tagged travel,
 * looks up that tag's guid, opens DrawerNoteListActivity with FILTER_BY 1 and that key, clicks OK,
 * takes the DELETE_TAG intent from the recorded started services and hands it to the sign-in rule
 * to run. one returns the first column of the first row a query yields.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.client.SignedInAccount;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.ServiceLocator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tag deleted from its note list's confirmation leaves its notes, which stay, and the tags. */
@RunWith(RobolectricTestRunner.class)
public class TagDeleteTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void aDeletedTagLeavesItsNotesAndTheTags() throws Exception {
        assertTrue(signedIn.saveNote("n1", signedIn.notebook("Trips"), "Packing list", "passport", "travel"));
        // saveNote creates the tag row; its guid becomes both the list's KEY and the listener's
        // argument.
        String travel = one("SELECT guid FROM tags_table WHERE name=?", "travel");
        Intent intent = new Intent(Evernote.getAppContext(), DrawerNoteListActivity.class).putExtra("FILTER_BY", 1).putExtra("KEY", travel);
        ServiceLocator.accountManager().putAccountInIntent(intent, signedIn.account);
        DrawerNoteListActivity screen = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        EvernoteFragment list = (EvernoteFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");

        // The confirmation's OK, as the tag list's delete item asks it.
        new DeleteTagConfirmClickListener(screen, list, travel).onClick(new AlertDialog.Builder(screen).create(), AlertDialog.BUTTON_POSITIVE);
        // Idling runs work posted by the click, so the delete service has been started before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent delete;
        // Each getNextStartedService call removes one recorded intent; the loop skips the others
        // and ends with null if no delete intent was queued.
        do { // the screen's other started services come first
            delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (delete != null && !"com.obnevio.action.DELETE_TAG".equals(delete.getAction()));
        // Robolectric only records started services, so the rule is given the intent to run.
        signedIn.run(delete);

        assertEquals(null, one("SELECT guid FROM tags_table WHERE name=?", "travel"));
        assertEquals(null, one("SELECT note_guid FROM note_tag WHERE tag_guid=?", travel));
        // The note is expected to be marked dirty, read back as the string "1".
        assertEquals("1", one("SELECT dirty FROM notes WHERE guid=?", "n1")); // the next sync sends its tags
        // getBroadcastIntents lists every broadcast so far; a match needs both the action and the
        // deleted tag's guid extra.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(b -> "com.obnevio.action.TAG_DELETED".equals(b.getAction()) && travel.equals(b.getStringExtra("guid"))));
    }

    private String one(String sql, String arg) throws Exception {
        try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery(sql, new String[]{arg})) {
            // A query with no row gives null, which the assertions on the removed tag and link
            // rows rely on.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
