package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evernote.client.SignedInAccount;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.helper.NoteListAdapter;
import com.obnevio.eldaren.R;
import com.obnevio.reminder.ReminderListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** A note's reminder set, un-dated, done and removed from the reminder list screen, offline. */
@RunWith(RobolectricTestRunner.class)
public class NoteReminderTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    private ActivityController<? extends EvernoteFragmentActivity> screen;
    private NoteListFragment list;

    @Test
    public void aReminderSetOnANoteIsListedUntilItIsRemoved() throws Exception {
        String trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport"));
        assertEquals(0, open(ReminderListActivity.class, new Intent()).noteListAdapter.getCount()); // only notes with reminders

        // The reminder set from the notebook's list.
        Intent notebook = new Intent().putExtra("FILTER_BY", 2).putExtra("KEY", trips);
        com.evernote.util.ServiceLocator.accountManager().putAccountInIntent(notebook, signedIn.account);
        open(com.evernote.ui.phone.DrawerNoteListActivity.class, notebook);
        long due = System.currentTimeMillis() + 3_600_000L;
        pickerReturns(due, "task_due_date>0");

        open(ReminderListActivity.class, new Intent());
        assertEquals(1, list.noteListAdapter.getCount());
        assertEquals(1, list.noteListAdapter.count());
        assertEquals("n1", list.noteListAdapter.getGuid(0));
        assertEquals(due, list.noteListAdapter.getLong(0, 22));

        // A cleared date leaves the note in the reminder list, undated.
        pickerReturns(0L, "task_due_date IS NULL AND task_date>0");
        assertEquals(1, list.noteListAdapter.count());

        CheckBox done = screen.get().findViewById(R.id.reminder_done); // the row's check box, ticked
        done.performClick();
        returns("task_complete_date>0");
        assertTrue(list.noteListAdapter.getLong(0, 21) > 0); // task_complete_date, as the row's check box reads it

        // The reminder action mode's clear item.
        list.removeReminder("n1", null, false, R.string.reminder_removed);
        returns("task_date IS NULL");
        assertEquals(0, list.noteListAdapter.count());
    }

    /** A reminder's row shows when it is due, not when its note was last changed. */
    @Test
    public void aReminderRowShowsItsDueDate() throws Exception {
        assertTrue(signedIn.saveNote("n1", signedIn.notebook("Trips"), "Packing list", "passport"));
        long due = System.currentTimeMillis() + 10 * DateUtils.DAY_IN_MILLIS;
        ContentValues reminder = new ContentValues(); // a reminder set earlier, due in ten days
        reminder.put("task_date", System.currentTimeMillis());
        reminder.put("task_due_date", due);
        signedIn.account.getDatabase().getWritableDatabase().update("notes", reminder, "guid=?", new String[]{"n1"});
        open(ReminderListActivity.class, new Intent());
        for (int i = 0; i < 100 && screen.get().findViewById(R.id.note_date) == null; i++) idle();
        TextView date = screen.get().findViewById(R.id.note_date);
        assertEquals(DateUtils.getRelativeTimeSpanString(due).toString(), date.getText().toString());
    }

    /** Opens the list screen (the reminder list as the home header's reminder entrance opens it) once it has its list. */
    private NoteListFragment open(Class<? extends EvernoteFragmentActivity> type, Intent intent) throws Exception {
        screen = Robolectric.buildActivity(type, intent.putExtra("IS_LINKED", false)).setup();
        list = (NoteListFragment) screen.get().getMainFragment();
        for (int i = 0; i < 100 && list.noteListAdapter == null; i++) idle();
        return list;
    }

    /** The row's date control opens the picker, whose date comes back as the list's result 4. */
    private void pickerReturns(long date, String stored) throws Exception {
        list.handleReminderDateChange2(null, 0);
        assertEquals(DateTimePickerActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        screen.pause();
        list.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_DATE", date));
        screen.resume(); // before the posted write
        returns(stored);
    }

    /** Waits until the note's row is stored so; the list on screen reloads when the change is broadcast. */
    private void returns(String stored) throws Exception {
        for (int i = 0; i < 100 && !stored(stored); i++) idle();
        assertTrue(stored, stored(stored));
        for (int i = 0; i < 20; i++) idle();
    }

    private boolean stored(String where) throws Exception {
        try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery("SELECT 1 FROM notes WHERE guid=? AND " + where, new String[]{"n1"})) {
            return c.moveToFirst();
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
