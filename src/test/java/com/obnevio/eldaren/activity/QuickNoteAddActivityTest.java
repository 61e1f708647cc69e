/*
 * Drives the quick note screen from typed edit to stored item. An account is made active, the
 * screen is built, one edit is pushed through the editor's JavaScript bridge, and the looper clock
 * is advanced until the list query shows the item with its tags and dirty flag. The helper listed
 * runs that query on a single-thread executor and picks the item by guid. The guid is the value
 * the auto-save view model returns from getSolviraTitle, so it is read only after the main looper
 * has drained setup's posted work.
 */
package com.obnevio.eldaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.AbstractAccount;
import com.evernote.client.UserAccountInfo;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.bean.ScreenResultBean;
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer;
import com.obnevio.eldaren.repository.file.SolviraFileRepository;
import com.obnevio.eldaren.viewmodel.QuickNoteAutoSaveVM;
import com.obnevio.eldaren.viewmodel.SolviraQueryInvoker;
import com.obnevio.eldaren.viewmodel.SolviraViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class QuickNoteAddActivityTest {

    /** The collections list's local query (as the list screen runs it, off the main thread). */
    private static Solvira listed(String guid) throws Exception {
        // A fresh executor on each call; it is shut down in finally, so its thread ends even when
        // get throws.
        ExecutorService io = Executors.newSingleThreadExecutor();
        try {
            // get blocks until the query finishes and rethrows a failure wrapped in
            // ExecutionException.
            List<Solvira> list = io.submit(new SolviraQueryInvoker(new SolviraViewModel(), new ScreenResultBean(), false)::invoke).get();
            // Returns null when no listed item has the guid, and the polling loop below treats
            // that as not saved yet.
            return list.stream().filter(s -> s.getGuid().equals(guid)).findFirst().orElse(null);
        } finally {
            io.shutdown();
        }
    }

    @Test
    public void whatIsTypedIntoANewQuickNoteIsSavedAsAShorthandCollectionWithItsTags() throws Exception {
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        AbstractAccount account = UserAccountInfo.newAccount(7);
        // The account is made active before the screen is built, so the screen finds it during
        // setup.
        ServiceLocator.accountManager().setActiveAccount(account);

        QuickNoteAddActivity screen = Robolectric.buildActivity(QuickNoteAddActivity.class).setup().get();
        // Runs the work that setup posted to the main looper before the view model is read.
        shadowOf(Looper.getMainLooper()).idle();
        String guid = new ViewModelProvider(screen).get(QuickNoteAutoSaveVM.class).getSolviraTitle();

        // The editor page reports each edit through its JavaScript bridge, as it does while the user types.
        QuickNoteEditorComposer editor = screen.findViewById(R.id.light_note_composer);
        // The test requires the bridge to return true for this event; the payload carries a size,
        // the HTML body and one tag named Shopping.
        assertTrue(editor.getJavaScriptBridge().handleJavascriptEvent("onContentStatusChange",
                "{\"size\":11,\"content\":\"<p>Buy matcha</p>\",\"tags\":[{\"id\":\"t1\",\"content\":\"Shopping\"}]}"));

        // Edits are saved five seconds after the last one; the tags are stored before the note is marked dirty.
        Solvira saved = null;
        // At most 100 passes of 500 ms looper time, 50 seconds of simulated clock, far past the
        // five-second delay; it stops early once the item is listed with at least one tag and
        // marked dirty.
        for (int i = 0; i < 100 && (saved == null || saved.getTags() == null || saved.getTags().isEmpty() || !saved.isDirty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The real sleep gives the save's background threads time to write before the next
            // query.
            Thread.sleep(20);
            saved = listed(guid);
        }
        assertNotNull(saved);
        assertEquals(KollectionType.SHORTHAND, saved.getType());
        assertEquals("Shopping", saved.getTags().get(0).getFullName());
        assertTrue(saved.isDirty());
        // The body is read back from the file repository by guid, apart from the list row.
        assertEquals("<p>Buy matcha</p>", SolviraFileRepository.INSTANCE.readContent(guid));
    }
}
