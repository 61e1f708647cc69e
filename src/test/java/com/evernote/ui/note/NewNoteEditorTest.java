/*
 * These Robolectric tests open the note editor screen the way the new-note action or the note list
 * does, then act on its fragment, toolbar and buttons directly. The web editor page is simulated:
 * answerPageUntil reads the last JavaScript the web view evaluated, pulls out the command name and
 * its number with CALL, and answers through the bridge until a fresh note-list query looks as
 * wanted. Each test needs the bridge's editorReady call before page commands count. Waiting is
 * done by polling: each idle step runs the main looper and sleeps, for at most 100 rounds.
 */
package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.client.SignedInAccount;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.ce.EditorController;
import com.evernote.ui.helper.NoteCursorHelper;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.ui.skittles.NoteButtonType;
import com.obnevio.utils.QuickNoteHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A note written in the note editor from the new-note action, its editor page standing in for the user. */
@RunWith(RobolectricTestRunner.class)
public class NewNoteEditorTest {

    /**
     * Gives each test its own signed-in account; the notebook, save and list helpers below all
     * read from this one field.
     */
    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    /**
     * For a script starting "noteEditor.sendData(7, …", group 1 is "sendData" and group 2 is "7";
     * only the digits right after the parenthesis are captured.
     */
    private static final Pattern CALL = Pattern.compile("noteEditor\\.(\\w+)\\((\\d+)");

    @Test
    public void aNoteTypedIntoANewNoteIsSavedOnBackAndListed() throws Exception {
        // The notebook has to be the account's default, or the new note would not be filed under
        // it.
        String personal = signedIn.notebook("Personal");
        signedIn.account.info().setDefaultNotebookGuid(personal, false); // as the first sync sets it
        ActivityController<NewNoteActivity> screen = openNewNote();
        CeNoteFragment note = editor(screen.get());
        // openNewNote already polled until the draft existed, so a null here means the draft never
        // arrived within its 100 rounds.
        assertNotNull("the opened note has a draft", note.mDraft);

        note.titleField.setText("Groceries");
        EditorController page = note.mEditTextContent.getBridge();
        page.editorReady(); // the editor page has loaded
        // Pressing back starts the save, and the save waits on the page for the note's content,
        // which answerPageUntil supplies below.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause();

        // The page answers each command; asked for its content, it gives what was typed.
        String guid = note.getNoteGuid();
        // Null as the last answered script means whatever the page last evaluated counts as a new
        // command.
        NoteListAdapter list = answerPageUntil(note, null, l -> l.getCount() > 0);
        assertEquals(1, list.getCount());
        assertEquals(guid, list.getGuid(0));
        assertEquals("Groceries", list.getTitle(0));
        File content = new File(signedIn.account.getLinkedProvider().getNotePath(guid, false, false), "content.enml");
        // This text exists only because answerPageUntil answered the content request with it,
        // which shows the page's answer is what gets written to disk.
        assertTrue(new String(Files.readAllBytes(content.toPath())).contains("eggs, milk"));
    }

    @Test
    public void aSavedNoteOpenedFromTheListShowsItsTitleAndContentAndIsUpdatedInPlace() throws Exception {
        String guid = com.evernote.Evernote.generateUuid();
        assertTrue(signedIn.saveNote(guid, signedIn.notebook("Personal"), "Groceries", "eggs, milk"));
        ActivityController<? extends android.app.Activity> screen = openSavedNote(guid);
        CeNoteFragment note = editor((androidx.fragment.app.FragmentActivity) screen.get());
        assertEquals(guid, note.getNoteGuid());
        assertEquals("Groceries", note.titleField.getText().toString());

        EditorController page = note.mEditTextContent.getBridge();
        // Commands queued before this point are sent only once the page reports ready, so the
        // note's content shows up in the last evaluated script after idling.
        page.editorReady(); // the editor page has loaded and runs the queued commands
        idle();
        String loaded = shadowOf(note.mEditTextContent.webView).getLastEvaluatedJavascript();
        assertTrue(loaded, loaded != null && loaded.contains("eggs, milk"));

        note.titleField.setText("Shopping");
        screen.get().onBackPressed();
        screen.pause();
        // Passing the loading script as already answered keeps it from being taken as a save
        // command and answered again.
        NoteListAdapter list = answerPageUntil(note, loaded,
                l -> l.getCount() == 1 && "Shopping".equals(l.getTitle(0)));
        assertEquals(1, list.getCount());
        assertEquals(guid, list.getGuid(0));
        assertEquals("Shopping", list.getTitle(0));
    }

    @Test
    public void aLineSeparatorInASavedNoteReachesTheEditorPageAsALineBreak() throws Exception {
        String guid = com.evernote.Evernote.generateUuid();
        assertTrue(signedIn.saveNote(guid, signedIn.notebook("Personal"), "Groceries", "eggs\u2028milk"));
        CeNoteFragment note = editor((androidx.fragment.app.FragmentActivity) openSavedNote(guid).get());
        note.mEditTextContent.getBridge().editorReady();
        idle();
        String loaded = shadowOf(note.mEditTextContent.webView).getLastEvaluatedJavascript();
        // Inside the page script the U+2028 separator has to appear as the two characters
        // backslash and n; the Java literal "\\n" stands for exactly that.
        assertTrue(loaded, loaded != null && loaded.contains("eggs\\nmilk"));
    }

    @Test
    public void theDoneIconOfANoteBeingEditedSavesAndSyncsItAndTheNoteStaysOpenForReading() throws Exception {
        signedIn.account.info().setDefaultNotebookGuid(signedIn.notebook("Personal"), false);
        ActivityController<NewNoteActivity> screen = openNewNote();
        CeNoteFragment note = editor(screen.get());
        note.titleField.setText("Groceries");
        note.mEditTextContent.getBridge().editorReady();
        // Relaying out the decor view and idling lets the fragment see the smaller display before
        // the icon state is checked.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(200); // the keyboard is up: the note shows its done
        screen.get().getWindow().getDecorView().requestLayout(); // as the window is laid out anew for the keyboard
        idle();
        assertEquals(MaterialMenuDrawable.IconState.CHECK, note.getNavigationIconState());
        SyncService.prepareSync(signedIn.account); // no sync asked for before
        assertFalse(SyncService.isSyncInProgress(signedIn.account));

        Toolbar toolbar = note.getToolbar();
        assertSame("the toolbar shows the editor's icon", note.mMaterialMenu, toolbar.getNavigationIcon());
        assertEquals("the icon shows done", MaterialMenuDrawable.IconState.CHECK, note.mMaterialMenu.getIconState());
        // A note being edited shows the check icon, so this tap saves instead of closing; the
        // assertions below expect the screen to stay open and go back to reading.
        tapNavigationIcon(toolbar);
        assertFalse("the note stays open", screen.get().isFinishing());
        assertFalse("the note is back to reading", note.isInEditMode());
        // The list only gets the note once the page has answered the save's commands.
        assertEquals("Groceries", answerPageUntil(note, null, l -> l.getCount() == 1).getTitle(0));
        for (int i = 0; i < 100 && !SyncService.isSyncInProgress(signedIn.account); i++) idle(); // the save's end asks for it
        assertTrue("the sync is queued", SyncService.isSyncInProgress(signedIn.account));
    }

    @Test
    public void aNoteOpenedForReadingShowsTheArrowAndOneTapLeavesIt() throws Exception {
        ActivityController<? extends android.app.Activity> screen = readSavedNote();
        CeNoteFragment note = editor((androidx.fragment.app.FragmentActivity) screen.get());
        assertEquals("the icon shows the arrow", MaterialMenuDrawable.IconState.ARROW, note.mMaterialMenu.getIconState());
        tapNavigationIcon(note.getToolbar());
        assertTrue("one tap leaves the note", screen.get().isFinishing());
    }

    @Test
    public void theEditButtonOfANoteOpenedForReadingPutsItInEditMode() throws Exception {
        ActivityController<? extends android.app.Activity> screen = readSavedNote();
        CeNoteFragment note = editor((androidx.fragment.app.FragmentActivity) screen.get());
        View edit = screen.get().findViewById(com.obnevio.eldaren.R.id.edit_skittle);
        assertEquals("reading, the note shows Edit", View.VISIBLE, edit.getVisibility());
        edit.performClick();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(200); // the keyboard comes up for the editor
        screen.get().getWindow().getDecorView().requestLayout();
        idle();
        assertTrue("the note is in edit mode", note.isInEditMode());
        assertEquals("the icon shows done", MaterialMenuDrawable.IconState.CHECK, note.mMaterialMenu.getIconState());
    }

    /**
     * Clicks each toolbar ImageButton whose drawable is the same object as the navigation icon. If
     * none matches, nothing is clicked and the caller's assertions fail instead.
     */
    private static void tapNavigationIcon(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) child.performClick();
        }
    }

    /** Saves the note "Groceries" and opens it for reading as the note list opens it, its page ready. */
    private ActivityController<? extends android.app.Activity> readSavedNote() throws Exception {
        String guid = com.evernote.Evernote.generateUuid();
        assertTrue(signedIn.saveNote(guid, signedIn.notebook("Personal"), "Groceries", "eggs, milk"));
        ActivityController<? extends android.app.Activity> screen = openSavedNote(guid);
        editor((androidx.fragment.app.FragmentActivity) screen.get()).mEditTextContent.getBridge().editorReady();
        idle();
        return screen;
    }

    /** Opens a saved note as the note list opens it, once its title shows. */
    private ActivityController<? extends android.app.Activity> openSavedNote(String guid) throws Exception {
        Intent intent = signedIn.account.getHelperSet().getViewNoteIntent(guid, true);
        ActivityController<? extends android.app.Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup();
        CeNoteFragment note = editor((androidx.fragment.app.FragmentActivity) screen.get());
        // This loop does not fail by itself when it runs out; an empty title after 100 rounds
        // shows up in the caller's assertions.
        for (int i = 0; i < 100 && note.titleField.getText().length() == 0; i++) idle();
        return screen;
    }

    /**
     * Stands in for the editor page after a save: answers each new command (asked for its content, it gives
     * "eggs, milk"; answered is the last command already seen) until the note list is as wanted, and returns it.
     */
    private NoteListAdapter answerPageUntil(CeNoteFragment note, String answered,
                                             java.util.function.Predicate<NoteListAdapter> wanted)
            throws InterruptedException {
        EditorController page = note.mEditTextContent.getBridge();
        NoteListAdapter list = null;
        // Stops as soon as the predicate holds, or after 100 rounds. Either way it returns the
        // last list read, so callers check it again.
        for (int i = 0; i < 100 && (list == null || !wanted.test(list)); i++) {
            String js = shadowOf(note.mEditTextContent.webView).getLastEvaluatedJavascript();
            // A script equal to the last answered one is skipped, so each command is answered only
            // once even though the same script stays last across rounds.
            if (js != null && !js.equals(answered)) {
                answered = js;
                Matcher call = CALL.matcher(js);
                // Any new script without a noteEditor call is treated as unexpected, and the
                // script is shown as the failure message.
                assertTrue(js, call.find());
                // Only sendData requests get the note body; any other command gets its number
                // echoed back with null.
                page.sendData(Integer.parseInt(call.group(2)), "sendData".equals(call.group(1)) ? "<en-note><div>eggs, milk</div></en-note>" : null);
            }
            // Called every round, even with no new script, so the bridge is never left waiting on
            // a script that is still running.
            page.scriptDone();
            idle();
            // A new adapter is queried each round, so the check sees what the database holds after
            // this round's work.
            list = list();
        }
        return list;
    }

    private NoteListAdapter list() {
        NoteCursorHelper all = new NoteCursorHelper(signedIn.account);
        all.setFilter(0, null, null);
        NoteListAdapter list = new NoteListAdapter(signedIn.account, 0, NoteListAdapter.SortOrder.BY_DATE_UPDATED_91, all);
        // The test fails right here if the query does not succeed, rather than checking an empty
        // adapter.
        assertTrue(list.query(0));
        return list;
    }

    /** Opens a new note as the new-note action does, once its draft is made. */
    public static ActivityController<NewNoteActivity> openNewNote() throws InterruptedException {
        // Goes through the same helper the new-note action uses, so the activity gets that
        // action's intent and not a handmade one.
        Intent intent = QuickNoteHelper.INSTANCE.buildIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteButtonType.NEW_NOTE, false, "", "");
        ActivityController<NewNoteActivity> screen = Robolectric.buildActivity(NewNoteActivity.class, intent).setup();
        // The editor fragment exists after setup, but its draft is made later on the looper, so
        // this polls up to 100 rounds.
        for (int i = 0; i < 100 && editor(screen.get()).mDraft == null; i++) idle();
        return screen;
    }

    /** The note screen's editor. */
    public static CeNoteFragment editor(androidx.fragment.app.FragmentActivity screen) {
        // Returns null if no fragment has this tag; every caller dereferences the result right
        // away.
        return (CeNoteFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
    }

    /**
     * One round: run every task queued on the main looper, then sleep 20 ms so work on other
     * threads can post more. A 100-round loop therefore waits about two seconds at most.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
