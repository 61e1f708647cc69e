package com.evernote.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.evernote.Evernote;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.util.ServiceLocator;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * A test's account, signed in as the app signs in, with its notebooks and notes made as the app makes them. As a
 * rule it signs in before the test (and its @Before) and closes the account's database after; the test application
 * signs the account out.
 */
public class SignedInAccount implements TestRule {

    public final AbstractAccount account;

    public SignedInAccount() {
        this(7);
    }

    /** An account of this user id (another install of the app, when the user is signed in twice). */
    public SignedInAccount(int userId) {
        account = UserAccountInfo.newAccount(userId);
    }

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                ((Evernote) Evernote.getAppContext()).initializeLibraries(); // as once the privacy policy is agreed
                ServiceLocator.accountManager().setActiveAccount(account); // as LandingActivity's sign-in
                try {
                    test.evaluate();
                } finally {
                    account.getDatabase().close();
                }
            }
        };
    }

    /** Runs a command for the account as EvernoteService runs it, up to the service's stopSelf. */
    public void run(Intent intent) throws InterruptedException {
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        EvernoteService service = Robolectric.buildService(EvernoteService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Creates a personal notebook as NotebookController's new-notebook dialog does; returns its guid. */
    public String notebook(String name) throws Exception {
        run(new Intent("com.obnevio.action.SAVE_NOTEBOOK").putExtra("name", name)
                .putExtra("stack", (String) null).putExtra("is_linked", false).putExtra("is_business", false));
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery("SELECT guid FROM notebooks WHERE name=?", new String[]{name})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** Saves a new note with the text (and tag names) as NoteDraftSaver saves it; true when saved. */
    public boolean saveNote(String guid, String notebookGuid, String title, String text, String... tags) throws Exception {
        long now = System.currentTimeMillis(); // as NoteDraftSaver makes a new note's meta info
        NoteMetaInfo meta = new NoteMetaInfo().setGuid(guid).setNotebookGuid(notebookGuid, false).setTitle(title)
                .setUserId(account).setCreated(now).setUpdated(now);
        File content = new File(Evernote.getAppContext().getCacheDir(), guid + ".enml");
        Files.write(content.toPath(), ("<en-note><div>" + text + "</div></en-note>").getBytes(StandardCharsets.UTF_8));
        return new NoteDraft(meta, content, new java.util.ArrayList<>(java.util.Arrays.asList(tags)), true, Collections::emptyList).save();
    }
}
