package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evernote.Pref;
import com.evernote.ui.NoteListSyncTest;
import com.evernote.ui.landing.SignInTest;
import com.evernote.util.ServiceLocator;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.reminder.ReminderListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * While the app is open, each sync run schedules the next: a note another install sent arrives with no one asking.
 * The sync timers read the clock that the scheduled runs and the tests' waits go by (as on a phone, one clock).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.evernote.client.SyncScheduler", "com.evernote.client.SyncBackoffTimer"})
public class ForegroundSyncTest {

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("keeper@example.org");

    @Test
    public void aSyncRunSchedulesTheNextThatBringsAnotherInstallsNote() throws Exception {
        openTheAppAndSync();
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

    /** The scheduled run that comes due while the app is away (Home) schedules none; the app's coming back asks for the sync. */
    @Test
    public void aReturnAfterHomeRunsTheDueSyncThatSendsTheNoteLeft() throws Exception {
        ActivityController<MainActivity> screen = openTheAppAndSync();
        assertTrue(signIn.saveNote("n2", "Left with Home"));
        screen.pause().stop(); // Home
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80)); // the scheduled run comes due while the app is away
        assertFalse(SyncService.pendingAccounts.contains(signIn.account));
        screen.restart().resume(); // back to the app
        assertTrue("the due sync is queued", SyncService.pendingAccounts.contains(signIn.account));
        assertTrue(signIn.sync()); // the queued sync, as the system runs it
        assertEquals("Left with Home", signIn.serviceNote("n2").getTitle());
    }

    /** A screen that comes up while the next run is not yet due (the run that came due just ran) queues no sync. */
    @Test
    public void aScreenComingUpBeforeTheNextRunIsDueQueuesNoSync() throws Exception {
        openTheAppAndSync();
        for (int i = 0; i < 160 && !SyncService.pendingAccounts.contains(signIn.account); i++) { // the scheduled run comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(signIn.sync()); // it runs; the next is a whole interval away
        SyncService.prepareSync(signIn.account);
        Robolectric.buildActivity(ReminderListActivity.class).setup(); // Reminders comes up
        assertFalse("no sync is queued", SyncService.pendingAccounts.contains(signIn.account));
    }

    /** Signed out (Me, Settings) and in again before the next run is due: the sign-in queues a sync. */
    @Test
    public void signingInAgainSoonAfterSigningOutQueuesASync() throws Exception {
        openTheAppAndSync(); // the next run is an interval away
        Intent logout = new Intent("com.obnevio.action.LOG_OUT");
        ServiceLocator.accountManager().putAccountInIntent(logout, signIn.account);
        Robolectric.buildService(EvernoteService.class, logout).create().startCommand(0, 1);
        for (int i = 0; i < 100 && ServiceLocator.accountManager().isLoggedIn(); i++) Thread.sleep(50);
        Pref.ABTestSettings.CUSTOM_SERVICE_URL.set(signIn.server.url()); // the service the sign-in screen signs in to
        SignInTest.signIn("keeper@example.org", "secret");
        assertTrue("a sync is queued", SyncService.pendingAccounts.contains(ServiceLocator.accountManager().getAccount()));
    }

    /** Opens the app once the start-up sync ran, as the system runs the sync that the app's start-up asks for. */
    private ActivityController<MainActivity> openTheAppAndSync() throws Exception {
        for (int i = 0; i < 200 && !SyncService.pendingAccounts.contains(signIn.account); i++) Thread.sleep(50);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup(); // the app is open
        assertTrue(signIn.sync());
        SyncService.prepareSync(signIn.account);
        return screen;
    }
}
