/*
 * Checks that a click on Create with no name keeps the create-space screen open, and that a click
 * after a padded name finishes it once the service answers. It then reads the spaces as the space
 * list does and expects exactly one, named "Trip" with the caller as owner.
 */
package com.evernote.ui.cooperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import model.SpaceItem;
import velvitra.VelviTraHelper;

/** The create screen's Create button makes the named space on the service and keeps it for the space list. */
@RunWith(RobolectricTestRunner.class)
public class CreateCooperationSpaceTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void aNamedSpaceIsCreatedAndAnEmptyNameDoesNothing() throws Exception {
        Activity screen = Robolectric.buildActivity(CreateCooperationSpaceActivity.class).setup().get();
        // Idling first lets startup work run before the first click.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.create_btn).performClick(); // no name yet
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.input_cooperation_space_name)).setText("  Trip ");
        // The name has spaces on both sides, so the later check for "Trip" expects them trimmed.
        screen.findViewById(R.id.create_btn).performClick();
        // Up to 200 rounds of idle plus a 20 ms sleep, at least 4 s of real time, wait for the
        // create request to answer and the screen to finish.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
        List<SpaceItem> listed = new VelviTraHelper().querySpaces().blockingFirst(); // what the space list shows
        assertEquals(1, listed.size());
        assertEquals("Trip", listed.get(0).getName());
        // The creator is expected to be listed as the space's owner.
        assertTrue(listed.get(0).isOwner());
    }
}
