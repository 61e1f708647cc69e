package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.ce.EditorController;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.NewNoteEditorTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A note saved on leaving the note editor is queued for the sync, which sends it up to the service. */
@RunWith(RobolectricTestRunner.class)
public class NewNoteSyncTest {

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("writer@example.org");

    @Test
    public void aNewNoteLeftWithBackQueuesTheSyncThatSendsItUp() throws Exception {
        // The app's start-up asks for a sync some seconds after it starts: that one is run first, as the system runs it.
        for (int i = 0; i < 200 && !SyncService.pendingAccounts.contains(signIn.account); i++) Thread.sleep(50);
        assertTrue(signIn.sync()); // the default notebook
        ActivityController<NewNoteActivity> screen = NewNoteEditorTest.openNewNote();
        SyncService.prepareSync(signIn.account); // drops the mark of the sync that the screen asked for as it came up
        CeNoteFragment note = NewNoteEditorTest.editor(screen.get());
        note.titleField.setText("Groceries");
        EditorController page = note.mEditTextContent.getBridge();
        page.editorReady();
        assertFalse("no sync queued before the note is left", SyncService.pendingAccounts.contains(signIn.account));

        screen.get().onBackPressed();
        screen.pause();
        String guid = note.getNoteGuid();
        Pattern call = Pattern.compile("noteEditor\\.(\\w+)\\((\\d+)");
        String answered = null;
        for (int i = 0; i < 100 && !SyncService.pendingAccounts.contains(signIn.account); i++) { // the page gives its content
            String js = shadowOf(note.mEditTextContent.webView).getLastEvaluatedJavascript();
            Matcher m = call.matcher(js == null ? "" : js);
            if (js != null && !js.equals(answered) && m.find()) {
                answered = js;
                page.sendData(Integer.parseInt(m.group(2)), "sendData".equals(m.group(1)) ? "<en-note><div>eggs, milk</div></en-note>" : null);
            }
            page.scriptDone();
            idle();
        }
        assertTrue("leaving the note queues a sync", SyncService.pendingAccounts.contains(signIn.account));
        assertTrue(signIn.sync()); // the queued sync, as the system runs it
        assertEquals("Groceries", signIn.serviceNote(guid).getTitle());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
