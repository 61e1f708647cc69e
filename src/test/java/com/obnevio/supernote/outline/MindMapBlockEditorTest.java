package com.obnevio.supernote.outline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evernote.client.StandInSignIn;
import com.evernote.note.composer.NewNoteActivity;
import com.obnevio.eldaren.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.supernote.outline.ui.MindMapBlockEditorFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A mind map block in a super note: its editor opens over the note. */
@RunWith(RobolectricTestRunner.class)
public class MindMapBlockEditorTest {

    @Rule
    public final StandInSignIn ann = new StandInSignIn("ann@mail.test");

    /**
     * The insert sheet's Mind map opens the block editor over the note, its bottom bar shows the buttons that the page
     * allows, and its Back returns to the note.
     */
    @Test
    public void mindMapOpensItsEditorOverTheNoteAndBackReturnsToTheNote() throws Exception {
        NewNoteActivity screen = newSuperNoteFromTheHomeHeader();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment note = screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");

        note.getView().findViewById(R.id.mindMap_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment editor = screen.getSupportFragmentManager().findFragmentByTag("MindMapBlockEditorFragment");
        assertTrue(editor.isVisible());

        // the page tells which buttons the selected node allows: the bar shows those, enabled or not
        MindMapBlockEditorFragment.Companion.getComposer((MindMapBlockEditorFragment) editor).getBridge()
                .handleJavascriptEvent("mindMapToolbarStatus", "{\"hidden\":false,\"canAddChild\":true,\"undo\":false}");
        for (int i = 0; i < 50 && editor.getView().findViewById(R.id.redo).getVisibility() != View.GONE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(editor.getView().findViewById(R.id.child).isEnabled());
        assertFalse(editor.getView().findViewById(R.id.undo).isEnabled());
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.undo).getVisibility());
        assertEquals(View.GONE, editor.getView().findViewById(R.id.redo).getVisibility());

        editor.getView().findViewById(R.id.mind_map_block_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("MindMapBlockEditorFragment"));
        assertTrue(note.isVisible());
    }

    /** The home header's super note: a new one opened as the header's tap opens it. */
    public static NewNoteActivity newSuperNoteFromTheHomeHeader() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(400); // the header drops a tap within 300 ms of the last one
        home.findViewById(R.id.home_header_view_supernote).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(NewNoteActivity.class, opened).setup().get();
    }
}
