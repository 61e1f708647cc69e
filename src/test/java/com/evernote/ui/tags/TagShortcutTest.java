/*
 * Drives the Tags screen through one tag's shortcut cycle for a signed-in account. A saved note
 * creates the tag, and the row's shortcut icon adds it to the notebook cache's shortcut keys and
 * to the shortcuts screen's list. A second tap removes it, and a tap on the row starts the tag's
 * notes screen with the tag guid. Work done off the main thread is awaited by bounded polling
 * loops that idle the main looper and sleep between checks.
 */
package com.evernote.ui.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.SignedInAccount;
import com.obnevio.eldaren.R;
import com.obnevio.shortcut.ShortcutListActivity;
import com.obnevio.shortcut.ShortcutListFragment;
import com.obnevio.tags.TagsListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;

/** The Tags screen's shortcut icon makes a tag a shortcut, listed on the shortcuts screen, and a second tap drops it; the name opens its notes. */
@RunWith(RobolectricTestRunner.class)
public class TagShortcutTest {

    /**
     * Supplies the account whose database, notebook cache and info the test reads.
     */
    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void theShortcutIconMakesTheTagAShortcutAndDropsIt() throws Exception {
        assertTrue(signedIn.saveNote("n1", signedIn.notebook("Trips"), "Packing list", "passport", "travel"));
        String travel;
        // The first row of tags_table is taken as the guid of the note's tag; the shortcut key and
        // the started intent are later checked against it.
        try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery("SELECT guid FROM tags_table", null)) {
            assertTrue(c.moveToFirst());
            travel = c.getString(0);
        }
        // The Tags screen, started with no extras, as the home header's Tags entrance starts it.
        TagsListActivity screen = Robolectric.buildActivity(TagsListActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.tags_list);
        // The list fills asynchronously, so up to 100 rounds of idle(), about 70 ms each, wait for
        // a first row before going on.
        for (int i = 0; i < 100 && rows.getCount() == 0; i++) {
            idle();
        }
        // Measuring and laying out the list makes it create row views; without this getChildAt(0)
        // would have no row to return.
        rows.measure(1000, 1000);
        rows.layout(0, 0, 1000, 1000);
        ViewGroup row = (ViewGroup) rows.getChildAt(0);

        row.findViewById(R.id.tag_list_shortcut).performClick();
        Set<String> keys = signedIn.account.getNotebookCache().getShortcutKeys();
        // The shortcuts screen lists only when the account's shortcut count is above 0, which the task sets last.
        for (int i = 0; i < 100 && (keys.isEmpty() || signedIn.account.info().getShortcutCount() == 0); i++) {
            idle();
            keys = signedIn.account.getNotebookCache().getShortcutKeys();
        }
        // A tag shortcut's key is the TAG type value, an underscore and the tag guid, and it must
        // be the only key.
        assertEquals(Collections.singleton(ShortcutType.TAG.getValue() + "_" + travel), keys);
        ShortcutListActivity shortcuts = Robolectric.buildActivity(ShortcutListActivity.class).setup().get();
        // The shortcut list fragment is found under this fragment tag; its first entry must carry
        // the tag's name as its label.
        ShortcutListFragment list = (ShortcutListFragment) shortcuts.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        assertEquals("travel", list.getShortcutList().get(0).getLabel());

        // The same row view is tapped again, and the loop waits until the shortcut keys are empty.
        row.findViewById(R.id.tag_list_shortcut).performClick();
        for (int i = 0; i < 100 && !signedIn.account.getNotebookCache().getShortcutKeys().isEmpty(); i++) {
            idle();
        }
        assertEquals(Collections.emptySet(), signedIn.account.getNotebookCache().getShortcutKeys());

        // Position 0 and id 0 name the single row; the started intent must carry the tag guid
        // under KEY.
        rows.performItemClick(row, 0, 0);
        assertEquals(travel, shadowOf(screen).getNextStartedActivity().getStringExtra("KEY"));
    }

    /**
     * One polling step: advances the main looper's clock by 50 ms, running the tasks that fall
     * due, then sleeps 20 ms of real time so background threads can hand over their results.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
