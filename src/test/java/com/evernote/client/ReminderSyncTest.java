package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.asynctask.ReminderAsyncTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A note's reminder goes up to the service with the next sync. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: no list screen of another test, left open, hears this sync
public class ReminderSyncTest {

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("planner@example.org");

    @Test
    public void aRemindersTimeAndOrderGoUpWithItsNote() throws Exception {
        assertTrue(signIn.sync()); // the default notebook
        assertTrue(signIn.saveNote("n1", "Dentist"));
        long due = System.currentTimeMillis() + 3_600_000L;
        // As the reminder date picker's result sets it (NoteListFragment.addReminder).
        new ReminderAsyncTask(Evernote.getAppContext(), signIn.account, "n1", null, null).addReminder(due, true, false, false);
        for (int i = 0; i < 100 && !stored("task_due_date=" + due); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(signIn.sync());
        tiers.NoteAttributes up = signIn.serviceNote("n1").getAttributes();
        assertEquals(due, up.getReminderTime());
        assertTrue(up.getReminderOrder() > 0);
        assertEquals(0, up.getReminderDoneTime());
    }

    private boolean stored(String where) throws Exception {
        try (Cursor c = signIn.account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT 1 FROM notes WHERE guid='n1' AND dirty=1 AND " + where, null)) {
            return c.moveToFirst();
        }
    }
}
