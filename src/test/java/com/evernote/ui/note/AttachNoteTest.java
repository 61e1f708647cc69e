/*
 * A Robolectric test that opens the note editor through the attach button's quick-note intent and
 * waits for an AlertDialog to become the latest dialog. It finds the row whose text is Photo and
 * clicks it. It then checks that the editor starts a content picker for images.
 */
package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.client.SignedInAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.skittles.NoteButtonType;
import com.obnevio.utils.QuickNoteHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A note started from the attach button offers the attach menu once its draft is ready; a photo is picked from it. */
@RunWith(RobolectricTestRunner.class)
public class AttachNoteTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void anAttachNoteOffersTheAttachMenuAndItsPhotoPickerOpens() throws Exception {
        signedIn.account.info().setDefaultNotebookGuid(signedIn.notebook("Personal"), false); // as the first sync sets it
        // buildIntent gets the ATTACH button type; false and the two empty strings are passed as
        // given.
        Intent intent = QuickNoteHelper.INSTANCE.buildIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteButtonType.ATTACH, false, "", "");
        ActivityController<NewNoteActivity> screen = Robolectric.buildActivity(NewNoteActivity.class, intent).setup();
        AlertDialog menu = null;
        // Polls up to 100 rounds of idle plus 20 ms; a latest dialog that is not an AlertDialog,
        // such as a progress dialog, counts as not yet shown.
        for (int i = 0; i < 100 && menu == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Dialog shown = ShadowDialog.getLatestDialog();
            menu = shown instanceof AlertDialog ? (AlertDialog) shown : null;
        }
        assertNotNull("the attach menu is shown", menu);

        ListView options = menu.getListView();
        int photo = -1;
        // Each row's String.valueOf is compared ignoring case; if several rows match, the last one
        // wins.
        for (int i = 0; i < options.getCount(); i++) {
            if ("Photo".equalsIgnoreCase(String.valueOf(options.getItemAtPosition(i)))) {
                photo = i;
            }
        }
        // performItemClick passes the row's view, position and id on to the list's item click
        // listener.
        options.performItemClick(options.getChildAt(photo), photo, photo);
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the editor activity's shadow, since the menu starts the picker from that
        // activity.
        Intent picker = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
    }
}
