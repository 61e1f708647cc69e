package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.evernote.Evernote;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.util.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The accounts a process signed in are the ones the next process starts with. */
@RunWith(RobolectricTestRunner.class)
public class AccountRestoreTest {

    private final AbstractAccount account = UserAccountInfo.newAccount(7);

    @Before
    public void signIn() {
        ((Evernote) Evernote.getAppContext()).initializeLibraries(); // as once the privacy policy is agreed
        ServiceLocator.accountManager().setActiveAccount(account); // as LandingActivity's sign-in
    }

    @After
    public void signOut() {
        ServiceLocator.accountManager().removeAccount(account);
    }

    @Test
    public void afterARestartTheSignedInAccountIsActiveWithItsNotes() throws Exception {
        // A notebook as NotebookController's new-notebook dialog makes it, and a note saved into it as NoteDraftSaver does.
        Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK").putExtra("name", "Trips")
                .putExtra("stack", (String) null).putExtra("is_linked", false).putExtra("is_business", false);
        command(ServiceLocator.accountManager().putAccountInIntent(intent, account));
        String notebook;
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("SELECT guid FROM notebooks WHERE name=?", new String[]{"Trips"})) {
            assertTrue(c.moveToFirst());
            notebook = c.getString(0);
        }
        long now = System.currentTimeMillis();
        NoteMetaInfo meta = new NoteMetaInfo().setGuid("n1").setNotebookGuid(notebook, false).setTitle("Packing list")
                .setUserId(account).setCreated(now).setUpdated(now);
        File content = new File(Evernote.getAppContext().getCacheDir(), "n1.enml");
        Files.write(content.toPath(), "<en-note><div>passport</div></en-note>".getBytes(StandardCharsets.UTF_8));
        assertTrue(new NoteDraft(meta, content, null, true, Collections::emptyList).save());
        account.getDatabase().close(); // the process ends

        AccountManager restarted = new AccountManager(); // as the next process's component makes it
        AbstractAccount restored = restarted.getAccount();
        assertEquals(7, restored.getUserId());
        assertEquals(Collections.singletonList(restored), restarted.getAccounts());
        try (Cursor c = restored.getDatabase().getReadableDatabase().rawQuery("SELECT title FROM notes WHERE guid=?", new String[]{"n1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Packing list", c.getString(0));
        }
        restored.getDatabase().close();
    }

    @Test
    public void afterLoggingOutARestartStartsSignedOut() throws Exception {
        command(ServiceLocator.accountManager().putAccountInIntent(new Intent("com.obnevio.action.LOG_OUT"), account));

        AccountManager restarted = new AccountManager();
        assertFalse(restarted.isLoggedIn());
        assertTrue(restarted.getAccounts().isEmpty());
    }

    @Test
    public void signingInAgainOpensTheDatabaseTheAccountStored() throws Exception {
        account.getDatabase().getWritableDatabase(); // the first open stores the database's path in the account's info
        account.getDatabase().close();
        ServiceLocator.accountManager().removeAccount(account);

        AbstractAccount again = UserAccountInfo.newAccount(7);
        ServiceLocator.accountManager().setActiveAccount(again); // sets the data path, which schedules the migration job
        assertTrue(again.getDatabase().getReadableDatabase().isOpen());
        again.getDatabase().close();
    }

    private static void command(Intent intent) throws InterruptedException {
        EvernoteService service = Robolectric.buildService(EvernoteService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
