/*
 * Tests what tapping a tag on the Tags screen opens, and that the collections home does not open
 * the notes home a second time when recreated. firstTagsNotes taps the first tag row.
 * notesHomeOpenedFrom then follows each activity start, resolving implicit intents through the
 * package manager, until the notes home is built; NoteSearchTest uses the same helper. The tests
 * poll with idle, which advances the main looper 50 ms and sleeps 20 ms, until lists or
 * empty-state views appear.
 */
package com.evernote.ui.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.EvernoteService;
import com.evernote.client.SignedInAccount;
import com.evernote.ui.NoteListFragment;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.tags.TagsListActivity;

import app.session.SessionStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** A tag's name on the Tags screen opens that tag's notes on the notes home, which keeps its current notebook; a tag no note has says so. */
@RunWith(RobolectricTestRunner.class)
public class TagNotesTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void theTagsNameShowsItsNotes() throws Exception {
        String trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport", "travel"));
        assertTrue(signedIn.saveNote("n2", trips, "Groceries", "milk"));
        NoteListFragment list = firstTagsNotes();
        // The tag's list must hold only n1, since n2 has no tag. The wait ends at exactly one row.
        for (int i = 0; i < 100 && (list.noteListAdapter == null || list.noteListAdapter.getCount() != 1); i++) idle();
        assertEquals(1, list.noteListAdapter.getCount());
        assertEquals("Packing list", list.noteListAdapter.getTitle(0));
        assertEquals("", SessionStore.getAuthToken()); // still all notes, not the tag as a notebook
        // No toast saying the notebook switched may follow the tap.
        assertNotEquals("Notebook switched", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTagWithNoNotesSaysNoNoteHasIt() throws Exception {
        assertTrue(signedIn.saveNote("n1", signedIn.notebook("Trips"), "Packing list", "passport", "weekly"));
        // the tag taken off the note, as the note's tag editor takes it off
        EvernoteService.updateNoteTags(signedIn.account, "n1", null, Collections.singletonList("weekly"), Collections.emptyList());
        // The tag stays on the Tags screen with no note, so the first row is weekly and its list
        // is empty.
        View shown = firstTagsNotes().getView();
        // The empty-state views are looked up again on each round, since they exist only once the
        // empty list is shown.
        for (int i = 0; i < 100 && shown.findViewById(R.id.empty_list_title) == null; i++) idle();
        assertEquals("No tagged notes", ((TextView) shown.findViewById(R.id.empty_list_title)).getText().toString());
        assertEquals("No notes are tagged with weekly.", ((TextView) shown.findViewById(R.id.empty_list_text)).getText().toString());
    }

    @Test
    public void theCollectionsHomeRecreatedOpensTheNotesHomeNoSecondTime() throws Exception {
        Intent tagNotes = new Intent("com.obnevio.action.VIEW_NOTELIST").putExtra("FRAGMENT_ID", 2100);
        ActivityController<EldarenMainActivity> home = Robolectric.buildActivity(EldarenMainActivity.class, tagNotes).setup();
        idle();
        // The first creation must start the notes home. startsTheNotesHome also empties the queue
        // of started activities, so the check after recreate sees only new starts.
        assertTrue(startsTheNotesHome(home.get()));
        home.recreate(); // a theme switch
        idle();
        assertFalse(startsTheNotesHome(home.get()));
    }

    private static boolean startsTheNotesHome(Activity screen) {
        boolean notesHome = false;
        // Pops every queued start and ORs in whether it targets MainActivity by class name.
        // Intents without a component never count.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            notesHome |= started.getComponent() != null && started.getComponent().getClassName().equals(MainActivity.class.getName());
        }
        return notesHome;
    }

    /** The first row's name on the Tags screen tapped: the notes home's list. */
    private static NoteListFragment firstTagsNotes() throws Exception {
        TagsListActivity screen = Robolectric.buildActivity(TagsListActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.tags_list);
        // The tags load asynchronously, so the first row is tapped only once any row exists.
        for (int i = 0; i < 100 && rows.getCount() == 0; i++) idle();
        rows.performItemClick(null, 0, 0);
        return notesHomeOpenedFrom(screen).getHomeFragment().getNoteListFragment();
    }

    /** The activities the screen starts, each opened as the system opens it (an implicit action by the manifest), up to the notes home. */
    public static MainActivity notesHomeOpenedFrom(Activity shown) throws Exception {
        // Each pass waits for the current screen's next start and builds that activity with the
        // started intent. It repeats until a MainActivity is shown.
        while (!(shown instanceof MainActivity)) {
            Intent started = null;
            for (int i = 0; i < 100 && started == null; i++) {
                idle();
                started = shadowOf(shown).getNextStartedActivity();
            }
            // A screen that starts nothing within 100 idles fails the test with its class name.
            assertNotNull(shown.getLocalClassName() + " opens nothing", started);
            if (started.getComponent() == null) {
                // Implicit intents have no component, so the class the package manager resolves
                // from the manifest is set before the activity is built.
                started.setClassName(shown, shown.getPackageManager().resolveActivity(started, 0).activityInfo.name);
            }
            shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        }
        return (MainActivity) shown;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
