package com.evernote.ui.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evernote.client.SignedInAccount;
import com.evernote.ui.NoteListFragment;
import com.obnevio.eldaren.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.tags.TagsListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A tag's name on the Tags screen opens that tag's notes on the notes home. */
@RunWith(RobolectricTestRunner.class)
public class TagNotesTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void theTagsNameShowsItsNotes() throws Exception {
        String trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport", "travel"));
        assertTrue(signedIn.saveNote("n2", trips, "Groceries", "milk"));
        TagsListActivity screen = Robolectric.buildActivity(TagsListActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.tags_list);
        for (int i = 0; i < 100 && rows.getCount() == 0; i++) idle();
        rows.performItemClick(null, 0, 0);

        // the started activities, each opened as the system opens it (an implicit action by the manifest)
        Activity shown = screen;
        while (!(shown instanceof MainActivity)) {
            Intent started = null;
            for (int i = 0; i < 100 && started == null; i++) {
                idle();
                started = shadowOf(shown).getNextStartedActivity();
            }
            assertNotNull(shown.getLocalClassName() + " opens nothing", started);
            if (started.getComponent() == null) {
                started.setClassName(shown, shown.getPackageManager().resolveActivity(started, 0).activityInfo.name);
            }
            shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        }
        NoteListFragment list = ((MainActivity) shown).getHomeFragment().getNoteListFragment();
        for (int i = 0; i < 100 && (list.noteListAdapter == null || list.noteListAdapter.getCount() != 1); i++) idle();
        assertEquals(1, list.noteListAdapter.getCount());
        assertEquals("Packing list", list.noteListAdapter.getTitle(0));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
