/*
 * Drives the note editor's Reminder menu end to end against the signed-in account's database. The
 * test writes a pending reminder straight into the notes row and opens the note's screen from its
 * view intent. It then uses pick to tap an item in the popup that the Reminder item shows. After
 * each tap, stored polls the row with a SQL condition until the change lands, and idle runs
 * main-looper work between checks.
 */
package com.evernote.ui.note;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evernote.client.SignedInAccount;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The note editor's Reminder item offers a pending reminder's menu, which marks it done and clears it. */
@RunWith(RobolectricTestRunner.class)
public class NoteReminderMenuTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    private CeNoteFragment note;

    @Test
    public void aPendingReminderIsMarkedDoneAndThenCleared() throws Exception {
        assertTrue(signedIn.saveNote("n1", signedIn.notebook("Trips"), "Packing list", "passport"));
        ContentValues reminder = new ContentValues(); // a reminder set earlier, due in an hour
        reminder.put("task_date", System.currentTimeMillis());
        reminder.put("task_due_date", System.currentTimeMillis() + 3_600_000L);
        signedIn.account.getDatabase().getWritableDatabase().update("notes", reminder, "guid=?", new String[]{"n1"});
        Intent intent = signedIn.account.getHelperSet().getViewNoteIntent("n1", true); // as the note list opens it
        androidx.fragment.app.FragmentActivity screen = (androidx.fragment.app.FragmentActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();
        note = (CeNoteFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        // The fragment loads the note asynchronously, and an empty title means it has not arrived
        // yet. The loop idles up to 100 times, at least two seconds of sleeps, before the menu is
        // used.
        for (int i = 0; i < 100 && note.titleField.getText().length() == 0; i++) idle();

        pick("Mark as done");
        for (int i = 0; i < 100 && !stored("task_complete_date>0"); i++) idle();
        // Marking done must set task_complete_date while keeping task_date, so the reminder stays
        // on the note.
        assertTrue(stored("task_complete_date>0 AND task_date>0"));

        reminder.putNull("task_complete_date"); // marked not done again, from the reminder list
        // The update also rewrites task_date and task_due_date from the same ContentValues, so the
        // row is a pending reminder again before the second pick.
        signedIn.account.getDatabase().getWritableDatabase().update("notes", reminder, "guid=?", new String[]{"n1"});
        pick("Clear reminder");
        for (int i = 0; i < 100 && stored("task_date>0"); i++) idle();
        assertFalse(stored("task_date>0"));
    }

    /** The editor's Reminder item, then the item of the reminder menu that it shows. */
    private void pick(String title) throws Exception {
        // Clicks the Reminder options item through the fragment, then idles so its popup is shown
        // before Robolectric's latest popup window is read.
        assertTrue(note.onMenuItemClicked(note.mOptionsMenu.findItem(R.id.note_reminder)));
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Rows are matched by the title of the MenuItem that each adapter entry holds, and the
            // first match wins. The click uses that row's own position and id.
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no " + title + " in the reminder menu");
    }

    private static ListView findList(android.view.View view) {
        // Searches depth-first in child order and returns the first ListView found, or null if the
        // tree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean stored(String where) {
        // The condition is appended after the guid match, so at least one row means note n1 meets
        // it. Any exception from the query is rethrown as an AssertionError, which fails the test.
        try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery("SELECT 1 FROM notes WHERE guid=? AND " + where, new String[]{"n1"})) {
            return c.moveToFirst();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() throws InterruptedException {
        // Runs the main looper's queued tasks, then sleeps 20 ms so work on other threads can
        // finish before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
