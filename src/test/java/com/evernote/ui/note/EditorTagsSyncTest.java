package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.Evernote;
import com.evernote.client.StandInSignIn;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.TagEditActivity;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** Tags picked on the note editor's tag screen go on the note, up to the service with the sync, and into the Tags list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: no list screen of another test, left open, hears this sync
public class EditorTagsSyncTest {

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("tagger@example.org");

    @Test
    public void aTagPickedInTheEditorGoesUpWithTheSync() throws Exception {
        assertTrue(signIn.sync()); // the default notebook
        assertTrue(signIn.saveNote("n1", "Packing list"));
        Intent intent = signIn.account.getHelperSet().getViewNoteIntent("n1", true); // as the note list opens it
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        CeNoteFragment note = (CeNoteFragment) ((androidx.fragment.app.FragmentActivity) screen.get())
                .getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        for (int i = 0; i < 100 && note.mDraft == null; i++) idle();

        // The header's tag button opens the tag screen; a tag typed in, added and done comes back to the editor.
        note.mNoteHeaderView.findViewById(R.id.tag_button).performClick();
        ShadowActivity.IntentForResult tagScreen = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals("n1", tagScreen.intent.getStringExtra("GUID"));
        TagEditActivity tags = Robolectric.buildActivity(TagEditActivity.class, tagScreen.intent).setup().get();
        ((EditText) tags.findViewById(R.id.tag_input)).setText("travel");
        tags.findViewById(R.id.tag_add).performClick();
        tags.findViewById(R.id.tag_done).performClick();
        shadowOf(screen.get()).receiveResult(tagScreen.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        idle();

        assertTrue(signIn.sync());
        String travel;
        try (Cursor c = Evernote.getAppContext().getContentResolver().query(ProviderContract.Tags.CONTENT_URI,
                new String[]{"guid"}, "name=?", new String[]{"travel"}, null)) { // as the Tags list reads its tags
            assertTrue(c.moveToFirst());
            travel = c.getString(0);
        }
        assertEquals(Collections.singletonList(travel), signIn.serviceNote("n1").getTagGuids());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
