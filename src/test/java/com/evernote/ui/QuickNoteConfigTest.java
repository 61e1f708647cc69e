/*
 * Ticks rows on the quick-note configuration screen, saves, and expects QuickNoteHelper to return
 * exactly the picked buttons, then a fresh screen to show camera still ticked. Row positions are
 * taken from NoteButtonType.getNotetypeDefaultConfig(), so row i is assumed to stand for
 * types.get(i).
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.evernote.client.SignedInAccount;
import com.evernote.ui.skittles.NoteButtonType;
import com.obnevio.eldaren.R;
import com.obnevio.utils.QuickNoteHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The quick-note button screen: the buttons the user picks are the ones shown afterwards. */
@RunWith(RobolectricTestRunner.class)
public class QuickNoteConfigTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void pickedCameraAttachAndHandwritingButtonsStayShown() {
        QuickNoteConfigActivity screen = Robolectric.buildActivity(QuickNoteConfigActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.quick_note_config_list);
        List<NoteButtonType> types = NoteButtonType.getNotetypeDefaultConfig();
        // Every row is set, not only the picked ones, so any type ticked by default is unticked
        // here.
        for (int i = 0; i < types.size(); i++) {
            list.setItemChecked(i, Arrays.asList(NoteButtonType.TEXT, NoteButtonType.CAMERA,
                    NoteButtonType.HANDWRITING, NoteButtonType.ATTACH).contains(types.get(i)));
        }
        screen.findViewById(R.id.quick_note_config_save).performClick();
        // Idling runs work posted by the save click before the finish check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // Lists compare by order as well as content, so the saved buttons must come back as TEXT,
        // CAMERA, HANDWRITING, ATTACH.
        assertEquals(Arrays.asList(NoteButtonType.TEXT, NoteButtonType.CAMERA, NoteButtonType.HANDWRITING,
                NoteButtonType.ATTACH), QuickNoteHelper.INSTANCE.getButtons());

        QuickNoteConfigActivity again = Robolectric.buildActivity(QuickNoteConfigActivity.class).setup().get();
        ListView shown = again.findViewById(R.id.quick_note_config_list);
        // A new activity can only show camera ticked by reading the saved choice back.
        assertTrue("camera stays picked", shown.isItemChecked(types.indexOf(NoteButtonType.CAMERA)));
    }
}
