/*
 * Robolectric tests that open the picture screen on an item stored on the service and drive its
 * more menu. The first test checks that every menu item lies within the screen width and that
 * Delete, once confirmed, finishes the screen and empties the service's list. The second checks
 * that a new title and description appear on the already open screen. The third checks that the
 * confirm button stays enabled after the description is changed and changed back. Loading and
 * saving run off the main thread, so each test waits by polling a condition, sleeping briefly and
 * advancing the main looper.
 */
package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.PictureNoteActivity;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/**
 * Each test builds its own activity from an intent, so no screen state carries over between tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the menu's columns take the labels' widths, which only native graphics measure
public class PictureMoreMenuTest {

    /**
     * JUnit applies this rule around every test; the screens and repositories below run under the
     * account it signs in.
     */
    @Rule
    public StandInSignIn signIn = new StandInSignIn("painter@example.org");

    @Test
    public void aPicturesMoreMenuShowsItsItemsOnScreenAndDeletes() throws Exception {
        // The picture's title, "Low tide", is also what the second and third tests wait for before
        // they act.
        Solvira picture = HomeFilterTest.savedElsewhere("Low tide", KollectionType.IMAGE);
        // The guid extra is the only thing that tells the screen which item to show.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PictureNoteActivity.class).putExtra("SOLVIRA_GUID", picture.getGuid()); // as its row opens it
        // setup() runs create, start and resume, so the views exist, but the item's data may still
        // be on its way.
        PictureNoteActivity screen = Robolectric.buildActivity(PictureNoteActivity.class, open).setup().get();
        ViewGroup menu = screen.findViewById(R.id.grid_more_menu);
        // This loop runs at most 100 rounds: 30 ms of real sleep lets worker threads progress, and
        // 200 ms of looper time runs what they posted. That caps the wait near 3 s real and 20 s
        // simulated, and it ends early once the menu has a child.
        for (int i = 0; i < 100 && menu.getChildCount() == 0; i++) { // the item loads
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        // idle() runs the tasks the tap posted, so the item positions read below come from the
        // opened menu.
        screen.findViewById(R.id.iv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The decor view's width is taken as the right edge of the screen.
        int screenWidth = screen.getWindow().getDecorView().getWidth();
        // Each item's left edge must be at least 0 and its right edge, left plus width, at most
        // the screen width; the failure message names the item's index and x.
        for (int i = 0; i < menu.getChildCount(); i++) {
            int[] at = new int[2];
            menu.getChildAt(i).getLocationOnScreen(at);
            assertTrue("item " + i + " at " + at[0], at[0] >= 0 && at[0] + menu.getChildAt(i).getWidth() <= screenWidth);
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap within 0.5 s of the last is dropped
        // Delete is looked up inside the menu group. The dialog it opens is the latest one, so the
        // positive button clicked next belongs to that dialog.
        menu.findViewById(R.id.eldaren_detail_menu_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) { // the deletion ends and closes the screen
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(screen.isFinishing());
        // An empty list on the service shows that the deletion reached the service, not just the
        // screen.
        assertTrue(PictureFromHomeTest.listedOnTheService().isEmpty());
    }

    @Test
    public void editDetailsShowsTheNewTitleAndDescriptionOnTheOpenScreen() throws Exception {
        Solvira picture = HomeFilterTest.savedElsewhere("Low tide", KollectionType.IMAGE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PictureNoteActivity.class).putExtra("SOLVIRA_GUID", picture.getGuid());
        PictureNoteActivity screen = Robolectric.buildActivity(PictureNoteActivity.class, open).setup().get();
        TextView title = screen.findViewById(R.id.tv_pic_name);
        // contentEquals compares against the CharSequence that getText returns, with no copy to a
        // String.
        for (int i = 0; i < 100 && !"Low tide".contentEquals(title.getText()); i++) { // the item loads
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        screen.findViewById(R.id.iv_more).performClick();
        // The one second of looper time both shows the menu and moves past the window in which
        // repeated taps are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.eldaren_detail_menu_edit_title_and_desc).performClick();
        // ShadowDialog returns the most recently shown dialog, which is the edit dialog opened by
        // the click above.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_input_title)).setText("High tide");
        ((EditText) edit.findViewById(R.id.edit_desc)).setText("Rocks under water");
        // The loop below treats the dialog's closing as the sign that the save finished; it gives
        // up after 100 rounds.
        edit.findViewById(R.id.tv_confirm).performClick();
        for (int i = 0; i < 100 && edit.isShowing(); i++) { // the service saves it
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // The same title view captured before the edit is read here, so the assertion requires the
        // open screen to update in place.
        assertEquals("High tide", title.getText().toString());
        assertEquals("Rocks under water", ((TextView) screen.findViewById(R.id.tv_pic_desc)).getText().toString());
    }

    @Test
    public void aNewTitleCanBeConfirmedAfterTheDescriptionIsTypedAndTakenBack() throws Exception {
        // The item is built by hand, not through HomeFilterTest, so that it has a non-empty
        // description ("Rocks") to type over and restore.
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid("g-tide");
        builder.setTitle("Low tide");
        builder.setItemDesc("Rocks");
        builder.setType(KollectionType.IMAGE);
        Solvira picture = builder.build();
        SolviraOperateNetRepository service = new SolviraOperateNetRepository(); // saved elsewhere, as HomeFilterTest does
        service.saveSolvira(picture);
        // Content is saved along with the item, so the screen has a body to load as well as a
        // title.
        service.saveContent(picture.getGuid(), "<p>Low tide</p>", Collections.emptyList(), picture);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PictureNoteActivity.class).putExtra("SOLVIRA_GUID", picture.getGuid());
        PictureNoteActivity screen = Robolectric.buildActivity(PictureNoteActivity.class, open).setup().get();
        TextView title = screen.findViewById(R.id.tv_pic_name);
        for (int i = 0; i < 100 && !"Low tide".contentEquals(title.getText()); i++) { // the item loads
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        screen.findViewById(R.id.iv_more).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.eldaren_detail_menu_edit_title_and_desc).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_input_title)).setText("High tide");
        EditText desc = edit.findViewById(R.id.edit_desc);
        // The text is changed by one character and then set back, so the description ends equal to
        // what the dialog opened with.
        String before = desc.getText().toString();
        desc.setText(before + "R");
        desc.setText(before);
        // Only the enabled state is checked; the title still differs from "Low tide", and confirm
        // is never clicked.
        assertTrue(edit.findViewById(R.id.tv_confirm).isEnabled());
    }
}
