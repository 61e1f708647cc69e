package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.evernote.ui.NoteListSyncTest;
import com.evernote.util.ServiceLocator;
import com.obnevio.main.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** While the app is open, each sync run schedules the next: a note another install sent arrives with no one asking. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundSyncTest {

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("keeper@example.org");

    @Test
    public void aSyncRunSchedulesTheNextThatBringsAnotherInstallsNote() throws Exception {
        // The app's start-up asks for a sync some seconds after it starts: that one is run first, as the system runs it.
        for (int i = 0; i < 200 && !SyncService.pendingAccounts.contains(signIn.account); i++) Thread.sleep(50);
        // the app's activity tracker, made once a process, follows this test's application
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ServiceLocator.visibility());
        Robolectric.buildActivity(MainActivity.class).setup(); // the app is open
        assertTrue(signIn.sync());
        SyncService.prepareSync(signIn.account);

        NoteListSyncTest.anotherInstallSendsThePackingList(signIn.account);
        for (int i = 0; i < 160 && !SyncService.pendingAccounts.contains(signIn.account); i++) { // the scheduled run comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue("the next sync is queued", SyncService.pendingAccounts.contains(signIn.account));
        assertTrue(signIn.sync()); // the queued sync, as the system runs it
        try (Cursor c = signIn.account.getDatabase().getReadableDatabase().rawQuery("SELECT title FROM notes WHERE guid=?", new String[]{"n1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Packing list", c.getString(0));
        }
    }
}
