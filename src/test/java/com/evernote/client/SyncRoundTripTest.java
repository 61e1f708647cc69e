/*
 * Syncs two accounts of one service user (app user ids 7 and 8, standing for two installs) through
 * a ServiceServer started on a free port, then checks each account's database rows and note files.
 * Both accounts get the same token and store URLs before each test, so the service treats them as
 * one user with one note store. Each sync runs SyncService's work directly on the test thread and
 * returns the single end event it published. The rule closes the first account's database, while
 * the @After step stops the server and closes the second account's database.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.evernote.util.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import standin.Accounts;
import standin.ServiceServer;

/** Two installs of one user synced with the service stand-in's note store: a notebook, a note and its tag go both ways. */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTripTest {

    /**
     * As a rule, this account is made active and its database is closed after the test; the second
     * account is a plain field, so stop() closes its database.
     */
    @Rule
    public final SignedInAccount first = new SignedInAccount();
    private final SignedInAccount second = new SignedInAccount(8);
    private ServiceServer server;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets ServiceServer pick a free port; url() then carries the chosen one.
        server = ServiceServer.start(0);
        // One sign-in and one token for both accounts, so changes uploaded by either account are
        // seen by the other.
        Accounts.User user = server.accounts.signIn("ada@example.com", "secret");
        for (AbstractAccount account : new AbstractAccount[]{first.account, second.account}) {
            // as LandingActivity's sign-in keeps the user store's answer
            account.getAccountInfo().setAuthToken(user.token, false);
            account.getAccountInfo().setNoteStoreUrl(server.url() + "/edam/note/s1", false);
            account.getAccountInfo().setUserStoreUrl(server.url() + "/edam/user", false);
        }
    }

    @After
    public void stop() throws Exception {
        server.stop();
        second.account.getDatabase().close();
    }

    @Test
    public void aNoteWrittenOnOneInstallShowsOnTheOtherAndItsEditComesBack() throws Exception {
        // Goes through EvernoteService's save-notebook command and reads the new guid back by
        // name, so the note below lands in a notebook the service has not seen yet.
        String trips = first.notebook("Trips");
        assertTrue(first.saveNote("n1", trips, "Packing list", "Boots and a map", "travel"));
        assertEquals(SyncEvent.SyncDone.class, sync(first.account).getClass());
        // An upload that succeeded clears the dirty flag of every note it sent, so zero dirty rows
        // means the note went up.
        assertEquals("0", value(first.account, "SELECT count(*) FROM notes WHERE dirty=1"));

        assertEquals(SyncEvent.SyncDone.class, sync(second.account).getClass());
        assertEquals(trips, value(second.account, "SELECT notebook_guid FROM notes WHERE guid='n1'"));
        assertEquals("Trips", value(second.account, "SELECT name FROM notebooks WHERE guid='" + trips + "'"));
        assertEquals("travel", value(second.account, "SELECT name FROM tags_table JOIN note_tag ON guid=tag_guid WHERE note_guid='n1'"));
        assertTrue(content(second.account, "n1").contains("Boots and a map"));

        // Same guid as the downloaded note, so this save is an edit of it, not a new note.
        assertTrue(second.saveNote("n1", trips, "Packing list", "Boots, a map and a tent", "travel"));
        sync(second.account);
        assertEquals(SyncEvent.SyncDone.class, sync(first.account).getClass());
        assertTrue(content(first.account, "n1").contains("a tent"));

        // Changed on both installs: the service's version takes the note, this install's stays as its conflict copy.
        assertTrue(first.saveNote("n1", trips, "Packing list", "Boots and a lamp", "travel"));
        assertTrue(second.saveNote("n1", trips, "Packing list", "Boots and a stove", "travel"));
        // The second account syncs first, so its "stove" version reaches the service before the
        // first account uploads its own "lamp" edit.
        sync(second.account);
        sync(first.account);
        assertTrue(content(first.account, "n1").contains("a stove"));
        // The conflict copy is the note whose conflict_guid points at n1; dirty=0 picks the copy
        // that the sync has already settled.
        String copy = value(first.account, "SELECT guid FROM notes WHERE conflict_guid='n1' AND dirty=0");
        assertTrue(content(first.account, copy).contains("a lamp"));

        server.stop();
        // With the server down, the sync must still publish exactly one end event, and it must be
        // an error.
        assertEquals(SyncEvent.SyncError.class, sync(first.account).getClass());
    }

    @Test
    public void aFailedSyncsStatusSaysWhyItFailed() throws Exception {
        server.stop();
        SyncEvent.SyncError error = (SyncEvent.SyncError) sync(first.account);
        assertNotNull(error.getMessage());
        // The progress text ends with ": " plus the error's message; for example, an error message
        // "refused" gives a progress text ending in ": refused".
        assertTrue(error.getProgress().getMessage().endsWith(": " + error.getMessage()));
    }

    @Test
    public void aNewUsersFirstSyncGivesTheAccountItsDefaultNotebook() throws Exception {
        assertEquals(SyncEvent.SyncDone.class, sync(first.account).getClass());
        String notebook = first.account.info().getDefaultNotebookGuid();
        assertEquals("My Notebook", value(first.account, "SELECT name FROM notebooks WHERE guid='" + notebook + "'"));
    }

    /**
     * Runs the account's sync as the sync service runs a queued request, with the account as the signed-in one of its
     * install (the provider serves that one); returns how it ended (SyncDone or SyncError).
     */
    private SyncEvent sync(AbstractAccount account) {
        // The account stays active after the call; the next call switches it again.
        ServiceLocator.accountManager().setActiveAccount(account);
        List<SyncEvent> ends = new ArrayList<>();
        // Subscribing before the work runs catches the end event that onHandleWork publishes;
        // disposing afterwards keeps later syncs out of this list.
        Disposable events = SyncService.observeEvent(SyncEvent.class)
                .filter(e -> e instanceof SyncEvent.SyncDone || e instanceof SyncEvent.SyncError).subscribe(ends::add);
        Intent intent = new SyncService.SyncOptions(account, false, SyncService.SyncMode.MANUAL, false).toIntent(new Intent());
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        // onHandleWork is called directly rather than queued, so the sync has finished when it
        // returns.
        Robolectric.buildService(SyncService.class).create().get().onHandleWork(intent);
        events.dispose();
        // Zero events means the sync never ended; two means it ended twice. Either case fails
        // here.
        assertEquals(1, ends.size());
        return ends.get(0);
    }

    private static String value(AbstractAccount account, String query) throws Exception {
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(query, null)) {
            // Returns the first column of the first row as text, or null when there is no row; a
            // count(*) comes back as "0".
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String content(AbstractAccount account, String guid) throws Exception {
        // The note's content is read from the content.enml file in the note's directory, as the
        // account's provider resolves it.
        File file = new File(account.getLinkedProvider().getNotePath(guid, false, false), "content.enml");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
