package com.evernote.ui.cooperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.StandInAccounts;
import com.evernote.client.StandInSignIn;
import com.evernote.client.SyncService;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.ServiceLocator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnevio.eldaren.R;
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean;
import com.obnevio.retrofit.error.RequestError;
import com.obnevio.velvitra.request.SpaceNoteRequest;
import com.obnevio.velvitra.request.VelviTraRequest;
import com.obnevio.space.VelviTraActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.network.ApiClient;
import network.RequestCallback;

/**
 * A space's screen, opened from the space list, shows the notebooks and notes that the service holds for it, to its
 * owner and to an invited member.
 */
@RunWith(RobolectricTestRunner.class)
public class CooperationSpaceScreenTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void aSpacesNotebookAndNoteShowOnItsScreenAndADeletedNoteLeavesIt() throws Exception {
        signedIn.account.getAccountInfo().setNoteStoreUrl(signedIn.server.url() + "/edam/note/s1", false); // as sign-in stores it
        sync(); // the account's default notebook
        saveNote("n1", "Boots and maps");
        // as the create-space screen sends it, then the add-notes request
        UpdateDataBean created = new VelviTraRequest().createSpace("Trip", Collections.singletonList("Packing")).blockingFirst();
        String spaceId = created.getSpace().getGuid();
        String packing = created.getNotebooks().get(0).getGuid();
        SpaceNoteRequest requests = new SpaceNoteRequest();
        await(callback -> requests.addNotesToNotebook(spaceId, new String[]{"n1"}, packing, callback));
        sync();

        // the space list's row opens it
        Activity list = open(new Intent(Evernote.getAppContext(), VelviTraActivity.class));
        row(list.getWindow().getDecorView(), "Trip").performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(CooperationSpaceDetailActivity.class.getName(), opened.getComponent().getClassName());
        Activity space = open(opened);
        List<String> shown = texts(space.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Trip"));
        assertTrue(shown.toString(), shown.contains("Packing"));
        assertTrue(shown.toString(), shown.contains("Boots and maps"));

        // the notebook's row opens the notebook's notes
        row(space.getWindow().getDecorView(), "Packing").performClick();
        Intent started = shadowOf(space).getNextStartedActivity();
        assertEquals(CooperationSpaceNotesActivity.class.getName(), started.getComponent().getClassName());
        Activity notebook = open(started);
        shown = texts(notebook.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Packing"));
        assertTrue(shown.toString(), shown.contains("Boots and maps"));
        // the toolbar's back arrow (the action bar's home item) leaves the notebook's screen
        assertTrue(shadowOf(notebook).clickMenuItem(android.R.id.home));
        assertTrue(notebook.isFinishing());

        // a note deleted from the space (as the note list's delete sends it) leaves its screen on the next read
        await(callback -> requests.deleteNotes(spaceId, new String[]{"n1"}, callback));
        sync();
        shown = texts(open(opened).getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Packing"));
        assertFalse(shown.toString(), shown.contains("Boots and maps"));
    }

    @Test
    public void anInvitedMemberSeesTheSpacesNoteOnItsScreen() throws Exception {
        signedIn.account.getAccountInfo().setNoteStoreUrl(signedIn.server.url() + "/edam/note/s1", false);
        sync();
        saveNote("n1", "Boots and maps");
        UpdateDataBean created = new VelviTraRequest().createSpace("Trip", Collections.singletonList("Packing")).blockingFirst();
        String spaceId = created.getSpace().getGuid();
        await(callback -> new SpaceNoteRequest().addNotesToNotebook(spaceId, new String[]{"n1"},
                created.getNotebooks().get(0).getGuid(), callback));
        sync(); // the note goes to the owner's note store
        JsonObject invite = new JsonObject();
        invite.addProperty("spaceId", spaceId);
        JsonArray users = new JsonArray();
        JsonObject bob = new JsonObject();
        bob.addProperty("email", "bob@example.com");
        users.add(bob);
        invite.add("inviteUserInfo", users);
        assertEquals(0, ApiClient.getInstance().getVelviTraService().inviteUsers(signedIn.user.token, invite).blockingFirst()
                .getCommonResponse().getStatus());

        // Bob signs in on his own install and syncs: the space's note comes down to it
        AbstractAccount member = StandInAccounts.signIn(signedIn.server, "bob@example.com", "pw");
        ServiceLocator.accountManager().setActiveAccount(member);
        ApiClient.getInstance().reset();
        member.getAccountInfo().setNoteStoreUrl(signedIn.server.url() + "/edam/note/s1", false);
        SyncService.performSync(null, Evernote.getAppContext(), member, 0);
        for (int i = 0; i < 200 && member.noteHelper().getNoteTitle("n1", false) == null; i++) {
            idle(); // the download runs on a worker thread
        }
        List<String> shown = texts(open(new Intent(Evernote.getAppContext(), CooperationSpaceDetailActivity.class)
                .putExtra("co_space_id", spaceId).putExtra("co_space_name", "Trip")).getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Packing"));
        assertTrue(shown.toString(), shown.contains("Boots and maps"));
    }

    @Test
    public void theMoveOfASpaceNoteOffersOnlyTheNotebooksOfItsSpace() throws Exception {
        String packing = noteInTrip();
        new VelviTraRequest().createSpace("Home", Collections.singletonList("Shelf")).blockingFirst();
        sync();

        assertEquals(Arrays.asList("Packing (space Trip)", "Maps (space Trip)"), rows(pickerOfTheMove(packing)));
    }

    @Test
    public void aSpaceNoteMovedToAnotherNotebookOfItsSpaceLeavesTheOneItWasIn() throws Exception {
        String packing = noteInTrip();
        sync();

        Activity picker = pickerOfTheMove(packing);
        ListView rows = picker.findViewById(R.id.notebook_list);
        int maps = rows(picker).indexOf("Maps (space Trip)");
        rows.performItemClick(rows.getChildAt(maps), maps, maps);
        moved.onActivityResult(6, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        for (int i = 0; i < 50 && texts(noteList(packing).getWindow().getDecorView()).contains("Boots and maps"); i++) {
            idle(); // the copy request, the source's delete, then the sync they ask for
            sync();
        }
        Activity space = open(new Intent(Evernote.getAppContext(), CooperationSpaceDetailActivity.class)
                .putExtra("co_space_id", trip.getSpace().getGuid()).putExtra("co_space_name", "Trip"));
        List<String> shown = texts(space.getWindow().getDecorView());
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "Boots and maps"));
        assertFalse(texts(noteList(signedIn.account.info().getDefaultNotebookGuid()).getWindow().getDecorView()).contains("Boots and maps"));
        // the moved note, opened from the space's screen, names its notebook in the space in its header
        row(space.getWindow().getDecorView(), "Boots and maps").performClick();
        Activity editor = open(shadowOf(space).getNextStartedActivity());
        for (int i = 0; i < 100 && !texts(editor.getWindow().getDecorView()).contains("Maps"); i++) {
            idle(); // the note's draft is read on a worker thread
        }
        assertTrue(texts(editor.getWindow().getDecorView()).contains("Maps"));
    }

    private UpdateDataBean trip;
    private NoteListFragment moved;

    /** A note of My Notebook added to notebook Packing (the returned guid) of a new space Trip, which also has Maps. */
    private String noteInTrip() throws Exception {
        sync(); // the account's default notebook
        saveNote("n1", "Boots and maps");
        sync(); // the note goes to the note store
        trip = new VelviTraRequest().createSpace("Trip", Arrays.asList("Packing", "Maps")).blockingFirst();
        await(callback -> new SpaceNoteRequest().addNotesToNotebook(trip.getSpace().getGuid(), new String[]{"n1"},
                trip.getNotebooks().get(0).getGuid(), callback));
        return trip.getNotebooks().get(0).getGuid();
    }

    /** The notebook picker that the note list of notebook notebookGuid opens for the move of its note n1. */
    private Activity pickerOfTheMove(String notebookGuid) throws Exception {
        DrawerNoteListActivity notes = noteList(notebookGuid);
        moved = (NoteListFragment) notes.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        moved.selectedNoteGuids.put(0, "n1");
        moved.moveNotesToNotebook();
        for (int i = 0; i < 100 && shadowOf(notes).peekNextStartedActivity() == null; i++) {
            idle();
        }
        return open(shadowOf(notes).getNextStartedActivity());
    }

    /** The note list of a notebook, as the notebook's row opens it. */
    private DrawerNoteListActivity noteList(String notebookGuid) throws Exception {
        Intent intent = new Intent(Evernote.getAppContext(), DrawerNoteListActivity.class).putExtra("FILTER_BY", 2).putExtra("KEY", notebookGuid);
        ServiceLocator.accountManager().putAccountInIntent(intent, signedIn.account);
        return (DrawerNoteListActivity) open(intent);
    }

    /** The rows of the picker's notebook list. */
    private static List<String> rows(Activity picker) {
        ListView list = picker.findViewById(R.id.notebook_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return rows;
    }

    /** The sync that the sync service runs (note store, then co-spaces). */
    private void sync() {
        SyncService.performSync(null, Evernote.getAppContext(), signedIn.account, 0);
    }

    /** Saves a new note in the default notebook as the editor's draft saver does. */
    private void saveNote(String guid, String title) throws Exception {
        long now = System.currentTimeMillis();
        NoteMetaInfo meta = new NoteMetaInfo().setGuid(guid).setNotebookGuid(signedIn.account.getAccountInfo().getDefaultNotebookGuid(), false)
                .setTitle(title).setUserId(signedIn.account).setCreated(now).setUpdated(now);
        File content = new File(Evernote.getAppContext().getCacheDir(), guid + ".enml");
        Files.write(content.toPath(), "<en-note><div>Boots</div></en-note>".getBytes(StandardCharsets.UTF_8));
        assertTrue(new NoteDraft(meta, content, new ArrayList<>(), true, Collections::emptyList).save());
    }

    private interface Request {
        void send(RequestCallback callback);
    }

    /** Sends a request and lets the main thread run until its callback answers; fails on a failure. */
    private static void await(Request request) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        request.send(new RequestCallback() {
            @Override
            public void onSuccess(Object... objects) {
                answer.set("ok");
            }

            @Override
            public void onFailure(RequestError.ApiError error) {
                answer.set("failed: " + error);
            }
        });
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            idle();
        }
        assertEquals("ok", answer.get());
    }

    private static Activity open(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        for (int i = 0; i < 10; i++) {
            idle(); // the rows are read on a worker thread
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof androidx.appcompat.widget.Toolbar) {
            texts.add(String.valueOf(((androidx.appcompat.widget.Toolbar) view).getTitle()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The list row that shows [text]. */
    private static View row(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
