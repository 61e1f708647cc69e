/*
 * Checks that a reminder typed into the reminder dialog is stored as a note in the account's
 * default notebook, carrying the due date picked for it. The test sets a made-up notebook as the
 * default, opens the dialog with the launch extra shown, and types a title. It then feeds the
 * dialog a date picker result and clicks OK. Finally it polls the notes table until a row with
 * that title appears.
 */
package com.evernote.note.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.client.SignedInAccount;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A reminder written in the quick reminder screen is saved as a note with the picked date, in the default notebook. */
@RunWith(RobolectricTestRunner.class)
public class QuickReminderTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void aQuickReminderIsSavedWithItsDate() throws Exception {
        String trips = signedIn.notebook("Trips");
        signedIn.account.info().setDefaultNotebookGuid(trips, false); // as the first sync sets it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReminderDialogActivity.class).putExtra("ACTION_CAUSE", 2); // as QuickNoteHelper builds it
        ReminderDialogActivity screen = Robolectric.buildActivity(ReminderDialogActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.reminder_title)).setText("Call the airline");
        // The due time is one hour ahead, since 3,600,000 ms is 60 minutes.
        long due = System.currentTimeMillis() + 3_600_000L;
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_DATE", due)); // the date picker's answer
        screen.findViewById(R.id.reminder_ok).performClick();

        String[] row = null;
        // Polls at most 100 times, with about 20 ms of sleep each round, so roughly two seconds in
        // all. The loop stops as soon as a row with the title exists. Each round first runs the
        // main looper's pending tasks so that work posted by the click can finish.
        for (int i = 0; i < 100 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT notebook_guid, task_due_date FROM notes WHERE title=?", new String[]{"Call the airline"})) {
                row = c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
            }
        }
        assertTrue(row != null);
        assertEquals(trips, row[0]);
        // The due date is read back as text, so the expected value is the same millisecond count
        // turned into a string.
        assertEquals(String.valueOf(due), row[1]);
    }
}
