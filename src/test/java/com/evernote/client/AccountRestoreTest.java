/*
 * Checks what a freshly built AccountManager finds once the signed-in account's database is
 * closed. After a restart it holds the account with user id 7 and that account's saved note. After
 * a log-out it holds no account at all. Removing the active account makes the other account active
 * and emits one change event. Signing the same user in again reopens the stored database.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.evernote.util.ServiceLocator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import io.reactivex.observers.TestObserver;

/** The accounts a process signed in are the ones the next process starts with. */
@RunWith(RobolectricTestRunner.class)
public class AccountRestoreTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();
    /**
     * Taken at construction from the rule field declared just above, so the two declarations must
     * stay in this order.
     */
    private final AbstractAccount account = signedIn.account;

    @Test
    public void afterARestartTheSignedInAccountIsActiveWithItsNotes() throws Exception {
        assertTrue(signedIn.saveNote("n1", signedIn.notebook("Trips"), "Packing list", "passport"));
        account.getDatabase().close(); // the process ends

        AccountManager restarted = new AccountManager(); // as the next process's component makes it
        AbstractAccount restored = restarted.getAccount();
        // 7 is the rule account's user id; the last test reuses that id with newAccount(7) to sign
        // the same user in again.
        assertEquals(7, restored.getUserId());
        assertEquals(Collections.singletonList(restored), restarted.getAccounts());
        // Reads the note saved before the restart through the restored account's own database, so
        // the restored account must have reopened the same data.
        try (Cursor c = restored.getDatabase().getReadableDatabase().rawQuery("SELECT title FROM notes WHERE guid=?", new String[]{"n1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Packing list", c.getString(0));
        }
        restored.getDatabase().close();
    }

    @Test
    public void afterLoggingOutARestartStartsSignedOut() throws Exception {
        signedIn.run(new Intent("com.obnevio.action.LOG_OUT"));

        AccountManager restarted = new AccountManager();
        // A new manager built after the log-out action finds nobody signed in and an empty account
        // list.
        assertFalse(restarted.isLoggedIn());
        assertTrue(restarted.getAccounts().isEmpty());
    }

    @Test
    public void removingTheActiveAccountMakesTheOtherOneActiveAndTellsItsListeners() throws Exception {
        AccountManager manager = ServiceLocator.accountManager();
        AbstractAccount other = UserAccountInfo.newAccount(8);
        manager.addAccount(other);
        // Subscribes only after the second account is added, so the single expected event comes
        // from the removal.
        TestObserver<AppAccountChangedEvent> changes = manager.observeAccountChanges().test();
        manager.removeAccount(account);
        // With account 7 gone, the only remaining account, id 8, becomes active.
        assertEquals(8, manager.getAccount().getUserId());
        changes.assertValueCount(1);
    }

    @Test
    public void signingInAgainOpensTheDatabaseTheAccountStored() throws Exception {
        account.getDatabase().getWritableDatabase(); // the first open stores the database's path in the account's info
        account.getDatabase().close();
        // The database is opened for writing first so its path is recorded, and it is closed
        // before removal so no handle stays open on the file.
        ServiceLocator.accountManager().removeAccount(account);

        AbstractAccount again = UserAccountInfo.newAccount(7);
        ServiceLocator.accountManager().setActiveAccount(again); // sets the data path, which schedules the migration job
        assertTrue(again.getDatabase().getReadableDatabase().isOpen());
        again.getDatabase().close();
    }
}
