/*
 * Drives the copied-text remind card under Robolectric: the card is built from an intent that
 * carries the clip type and the copied text, its save view is clicked, and the main looper is
 * pumped until the card finishes. The test then checks that a toast was shown. It reads the stored
 * items on a separate thread and expects the first to be a SHORTHAND item whose stored content
 * wraps the copied text in a paragraph.
 */
package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.SignedInAccount;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenClipRemindCardActivity;
import com.obnevio.eldaren.bean.ScreenResultBean;
import com.obnevio.eldaren.repository.file.SolviraFileRepository;
import com.obnevio.eldaren.viewmodel.SolviraQueryInvoker;
import com.obnevio.eldaren.viewmodel.SolviraViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

/** The remind card for a copied text: its save stores the text as a quick note, tells so and closes. */
@RunWith(RobolectricTestRunner.class)
public class ClipCopyTextSaveTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void savingTheCopiedTextStoresAQuickNoteAndClosesTheCard() throws Exception {
        // Both extras go on the intent the card is built with, and the final content check looks
        // for exactly this text.
        Intent card = new Intent().putExtra("clip_type", EldarenClipRemindCardActivity.ClipType.CLIP_COPY_TEXT)
                .putExtra("copy_content", "Remember the matcha");
        // setup() takes the card through create, start, post-create, resume and visible, so its
        // views exist before the click.
        EldarenClipRemindCardActivity screen =
                Robolectric.buildActivity(EldarenClipRemindCardActivity.class, card).setup().get();
        // Runs the main-thread work posted during setup, so the save view is laid out and wired
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        TextView save = screen.findViewById(R.id.tv_article_clip);
        save.performClick();

        // The text is stored on an IO thread; the toast and the close come back on the main thread.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            // Each round sleeps 20 ms of real time for the background store and then gives 100 ms
            // of looper time. That is at most 100 rounds, about 2 s of wall time, and the loop
            // stops as soon as the card is finishing.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // This fails if all 100 rounds ran out before the card began to finish.
        assertTrue(screen.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
        // The query runs on a fresh single-thread executor and get() blocks for its list, so the
        // read happens off the main looper's thread.
        List<Solvira> listed = Executors.newSingleThreadExecutor()
                .submit(new SolviraQueryInvoker(new SolviraViewModel(), new ScreenResultBean(), false)::invoke).get();
        assertEquals(KollectionType.SHORTHAND, listed.get(0).getType());
        // The test takes the new note to be first in the returned order, and its content must hold
        // the text inside a p element.
        assertTrue(SolviraFileRepository.INSTANCE.readContent(listed.get(0).getGuid()).contains("<p>Remember the matcha</p>"));
    }
}
