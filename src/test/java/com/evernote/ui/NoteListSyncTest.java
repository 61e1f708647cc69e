package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.StandInSignIn;
import com.evernote.client.SyncConnection;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.main.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import tiers.ConflictInfo;

/** A note that a sync brings down shows in the note list that is open, without opening it again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: no list screen of another test, left open, hears this sync
public class NoteListSyncTest {

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("reader@example.org");

    @Test
    public void aNoteThatTheSyncBringsShowsInTheOpenList() throws Exception {
        assertTrue(signIn.sync()); // the default notebook
        String notebook = signIn.account.info().getDefaultNotebookGuid();
        Intent intent = new Intent(Evernote.getAppContext(), DrawerNoteListActivity.class).putExtra("FILTER_BY", 2).putExtra("KEY", notebook);
        ServiceLocator.accountManager().putAccountInIntent(intent, signIn.account);
        DrawerNoteListActivity screen = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        aPulledSyncBringsTheNoteInto((NoteListFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT"));
    }

    /** The notes home is a tab of MainActivity, not its main fragment. */
    @Test
    public void aNoteThatTheSyncBringsShowsInTheOpenNotesHome() throws Exception {
        assertTrue(signIn.sync()); // the default notebook
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        aPulledSyncBringsTheNoteInto(main.getHomeFragment().getNoteListFragment());
    }

    /** With send_note_specific_log on, Send log with note (export enml) of the one selected note shares a file holding, after the log, the note's ENML as the sync stored it. */
    @Test
    public void exportEnmlOfASyncedNoteSharesItsEnml() throws Exception {
        PreferenceHelper.getDefaultPreferences().edit().putBoolean("send_note_specific_log", true).commit();
        assertTrue(signIn.sync()); // the default notebook
        String notebook = signIn.account.info().getDefaultNotebookGuid();
        anotherInstallSendsThePackingList(signIn.account);
        assertTrue(signIn.sync());
        Intent intent = new Intent(Evernote.getAppContext(), DrawerNoteListActivity.class).putExtra("FILTER_BY", 2).putExtra("KEY", notebook);
        ServiceLocator.accountManager().putAccountInIntent(intent, signIn.account);
        DrawerNoteListActivity screen = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        NoteListSelectTest.selectRows((NoteListFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT"), "n1");

        screen.mMode.getMenu().performIdentifierAction(R.id.export_enml, 0);
        for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null; i++) idle();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // the chooser's
        InputStream file = screen.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)); // left open: its close needs java.io opened
        String text = new String(file.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(text, text.endsWith("\n<en-note><div>Boots</div></en-note>"));
    }

    /** The open list asks the service for its notes' avatars, and again on a return to it: an avatar the service no longer gives for a note is dropped. */
    @Test
    public void aReturnToTheListAsksForTheNotesAvatarsAnew() throws Exception {
        assertTrue(signIn.sync()); // the default notebook
        anotherInstallSendsThePackingList(signIn.account);
        assertTrue(signIn.sync());
        Intent intent = new Intent(Evernote.getAppContext(), DrawerNoteListActivity.class).putExtra("FILTER_BY", 2).putExtra("KEY", signIn.account.info().getDefaultNotebookGuid());
        ServiceLocator.accountManager().putAccountInIntent(intent, signIn.account);
        ActivityController<DrawerNoteListActivity> screen = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup();
        NoteListFragment list = (NoteListFragment) screen.get().getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        for (int i = 0; i < 100 && (list.noteListAdapter == null || list.noteListAdapter.getCount() != 1); i++) idle();
        screen.pause().stop();
        list.getAvatarCache().put("n1", new HashMap<>()); // as an earlier answer left it
        screen.start().resume();
        for (int i = 0; i < 100 && list.getAvatarCache().containsKey("n1"); i++) idle();
        assertFalse(list.getAvatarCache().containsKey("n1"));
    }

    /** The user pulls the open list down, and the sync brings a note that another install of the user's sent to the service: the list shows it and its spinner ends. */
    private void aPulledSyncBringsTheNoteInto(NoteListFragment list) throws Exception {
        for (int i = 0; i < 100 && list.noteListAdapter == null; i++) idle();
        assertEquals(0, list.noteListAdapter.getCount());
        SwipeRefreshLayout pull = list.requireView().findViewById(R.id.pull_to_refresh_container);
        pull.setRefreshing(true);
        list.onRefresh();

        anotherInstallSendsThePackingList(signIn.account);
        assertTrue(signIn.sync());
        for (int i = 0; i < 100 && (list.noteListAdapter.getCount() == 0 || pull.isRefreshing()); i++) idle();
        assertEquals(1, list.noteListAdapter.getCount());
        assertEquals("Packing list", list.noteListAdapter.getTitle(0));
        assertFalse(pull.isRefreshing());
    }

    /** Another install of the user's sends the note "Packing list" (n1) of the default notebook to the service. */
    public static void anotherInstallSendsThePackingList(AbstractAccount account) throws Exception {
        ConflictInfo note = new ConflictInfo();
        note.setGuid("n1");
        note.setTitle("Packing list");
        note.setNotebookGuid(account.info().getDefaultNotebookGuid());
        note.setContent("<en-note><div>Boots</div></en-note>");
        note.setActive(true);
        EvernoteSession session = EvernoteService.getSession(account);
        SyncConnection connection = session.getSyncConnection();
        connection.getClient().createNote(session.getAuthenticationToken(), note);
        connection.close();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
