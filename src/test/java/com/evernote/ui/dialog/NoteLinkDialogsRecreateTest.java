/*
 * Two Robolectric tests show a note-link dialog over a search screen, re-create that screen, and
 * expect the dialog's tag to be gone from the new fragment manager. searchScreen builds the
 * screen. assertClosesOnRecreate checks that the tag is present, calls recreate, and checks that
 * it is absent. Before each check it lets the main looper and real time run.
 */
package com.evernote.ui.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evernote.client.SignedInAccount;
import com.evernote.ui.SearchActivity;
import com.obnevio.jalnolix.bean.GraphNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import notelink.LinkFromType;

/** The note link dialogs over a screen that is re-created (a rotation, a restored process): they close, and the screen comes back. */
@RunWith(RobolectricTestRunner.class)
public class NoteLinkDialogsRecreateTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void aLinkedNotesCardOverARecreatedScreenCloses() throws Exception {
        // A saved note with guid n1 backs the link below, whose path ends in n1.
        assertTrue(signedIn.saveNote("n1", signedIn.notebook("Trips"), "Packing list", "passport"));
        ActivityController<SearchActivity> screen = searchScreen();
        // As a tap on a note link in the editor opens it (BookmarkLinkSuperNoteEventHandler).
        new RelatedNoteLinkDetailDialog(null, "https://app.test/shard/s1/nl/1/n1", LinkFromType.NOTE_CLICK_LINK, -1, null, null)
                .show(screen.get().getSupportFragmentManager(), "NewNoteFragment");
        assertClosesOnRecreate(screen, "NewNoteFragment");
    }

    @Test
    public void theLinkedNotesListOverARecreatedScreenCloses() throws Exception {
        ActivityController<SearchActivity> screen = searchScreen();
        // A list holding one empty GraphNode is enough to show the dialog.
        new RelationNoteListDialog(Collections.singletonList(new GraphNode())).show(screen.get().getSupportFragmentManager(), "notes");
        assertClosesOnRecreate(screen, "notes");
    }

    private static ActivityController<SearchActivity> searchScreen() {
        // setup() drives the activity through create, start and resume; SEARCH_CONTEXT -1 is
        // passed as given.
        return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SEARCH_CONTEXT", -1)).setup();
    }

    private static void assertClosesOnRecreate(ActivityController<SearchActivity> screen, String tag) throws InterruptedException {
        idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag(tag));
        // recreate() destroys this activity and builds a new one from its saved state;
        // screen.get() then returns the new instance, so the next lookup reads the new manager.
        screen.recreate();
        idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(tag));
    }

    private static void idle() throws InterruptedException {
        // idleFor runs main-looper tasks that fall due within the next 50 ms of the paused clock;
        // the real sleep gives background threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
