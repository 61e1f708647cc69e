/*
 * Saves two notes with the same title in one notebook, then opens the second one in the note
 * screen. It swaps the screen's main fragment for a card editor that carries the same arguments
 * and intent, edits the title and the last card field, and calls the editor's done action. The
 * test waits for the save by polling the note's content.enml while draining the main looper. It
 * then checks both notes' files, so the edit must land only in the opened note.
 */
package com.evernote.cardscan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.SignedInAccount;
import com.evernote.note.composer.NewNoteActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** A business card note opened in the card editor, edited and saved with its done action. */
@RunWith(RobolectricTestRunner.class)
public class CardscanNoteSaveTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void theSavedCardIsTheContentOfItsOwnNoteNotOfAnotherWithTheSameTitle() throws Exception {
        // other shares the title and is saved first; guid is the note that gets opened and edited.
        String other = Evernote.generateUuid(), guid = Evernote.generateUuid();
        assertTrue(signedIn.saveNote(other, signedIn.notebook("Personal"), "Ann Lee", "met at the fair"));
        assertTrue(signedIn.saveNote(guid, signedIn.notebook("Personal"), "Ann Lee", "card"));
        // The view intent for guid; the same intent is handed to the card editor below, so both
        // refer to one note.
        Intent intent = signedIn.account.getHelperSet().getViewNoteIntent(guid, true);
        ActivityController<NewNoteActivity> screen = Robolectric.buildActivity(NewNoteActivity.class, intent).setup();
        CardscanNoteFragment card = new CardscanNoteFragment(); // the card editor, opened on the note
        // Copies the arguments of the fragment the activity created under the main tag, so the
        // card editor is given the opened note's arguments.
        card.setArguments(screen.get().getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT").getArguments());
        card.setPendingIntent(intent);
        // commitNow runs the replace synchronously, so titleField and bizCardView exist before the
        // next lines touch them.
        screen.get().getSupportFragmentManager().beginTransaction().replace(com.obnevio.eldaren.R.id.fragment_container, card, "EVERNOTE_MAIN_FRAGMENT").commitNow();
        card.titleField.setText("Ann Lee");
        ((TextView) card.bizCardView.getChildAt(card.bizCardView.getChildCount() - 1)).setText("Ann Lee\nann@mail.test");

        card.onDoneAction();
        File content = new File(signedIn.account.getLinkedProvider().getNotePath(guid, false, false), "content.enml");
        // Up to 100 rounds, each draining the main looper and sleeping 20 ms, until the file holds
        // the new email; the assert below reports if it never does.
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(content.toPath())).contains("ann@mail.test"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the card is the note's content", new String(Files.readAllBytes(content.toPath())).contains("ann@mail.test"));
        // The same-titled note must still hold its own text, so the save did not choose its note
        // by title.
        File otherContent = new File(signedIn.account.getLinkedProvider().getNotePath(other, false, false), "content.enml");
        assertTrue("the other note keeps its own", new String(Files.readAllBytes(otherContent.toPath())).contains("met at the fair"));
    }
}
