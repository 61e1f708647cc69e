/*
 * Robolectric tests of the note editor in which the test itself plays the editor's web page. open
 * and openNew bring up the editor for a saved note or a new one, and pick fires a menu item
 * through the fragment. answerPage reads the last JavaScript the editor evaluated, answers a
 * numbered noteEditor call, and reports the script done. Tests call it in loops until a saved
 * file, database row or toast shows the effect. signIn.sync exchanges changes with the service,
 * and count, notebookOf and notebook read or write the account's database through the app's own
 * paths.
 */
package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evernote.client.StandInSignIn;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.ce.EditorController;
import com.evernote.ui.skittles.NoteButtonType;
import com.obnevio.eldaren.R;
import com.obnevio.utils.QuickNoteHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The note editor's menu on a note opened from the list: share, copy link, discard, send and duplicate; share on a new note, typed in or empty; a form dialog the page asks for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: no list screen of another test, left open, hears this sync
public class EditorMenuTest {

    /**
     * Tests use this rule's account for the local side, and its sync() and serviceNote() for the
     * service side.
     */
    @Rule
    public final StandInSignIn signIn = new StandInSignIn("menus@example.org");

    /**
     * Finds the first noteEditor.<method>(<number> in a script: group 1 is the method name and
     * group 2 the call's number, which answerPage echoes back. For example, noteEditor.sendData(7,
     * ... gives sendData and 7.
     */
    private static final Pattern CALL = Pattern.compile("noteEditor\\.(\\w+)\\((\\d+)");

    /**
     * screen and note are set by openNote or openNew; each test calls one of these first, and
     * every helper below uses both.
     */
    private Activity screen;
    private CeNoteFragment note;

    @Test
    public void shareSavesTheNoteAndOffersItWithoutCrashingLater() throws Exception {
        // open syncs, saves n1 and waits for its title, so the note and its page are loaded when
        // the menu is used.
        open();
        pick(R.id.share);
        // content.enml in the note's folder is where the save lands; the loop answers the page
        // until that file holds the typed text.
        java.io.File content = new java.io.File(signIn.account.getLinkedProvider().getNotePath("n1", false, false), "content.enml");
        for (int i = 0; i < 100 && !new String(java.nio.file.Files.readAllBytes(content.toPath())).contains("checked"); i++) {
            answerPage("note, checked"); // the page gives the text typed in
        }
        assertTrue(signIn.sync()); // the save's sync, as the OS runs it
        idle();
        // The chooser is the first activity started after the sync.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("note, checked", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)); // the text, not its markup
        // No refresh timeout follows the save's sync: 5 s on (and a second of the clock) it would end a refresh the editor has not.
        Thread.sleep(1000);
        // Moves the paused clock six seconds ahead, past any delayed callback still queued, so a
        // callback that throws fails this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void shareAfterTypingInANewNoteOffersTheTypedText() throws Exception {
        openNew();
        note.titleField.setText("Socks"); // typed: the editor saves the page's content
        // getNoteGuid gives the new note's generated guid, so the path is that draft's own folder.
        java.io.File content = new java.io.File(signIn.account.getLinkedProvider().getNotePath(note.getNoteGuid(), false, false), "content.enml");
        // exists() is checked first because a new note has no content file until its first save.
        for (int i = 0; i < 100 && !(content.exists() && new String(java.nio.file.Files.readAllBytes(content.toPath())).contains("wool")); i++) {
            answerPage("wool socks"); // the page gives the text typed in
        }
        pick(R.id.share);
        // Share must save the note under its title before offering it; the page is answered until
        // a note titled Socks is in the database.
        for (int i = 0; i < 100 && count("Socks") == 0; i++) answerPage("wool socks");
        assertTrue(signIn.sync()); // the save's sync, as the OS runs it
        idle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals("wool socks", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOfAnEmptyNewNoteIsRefusedAndNothingIsSaved() throws Exception {
        openNew();
        pick(R.id.share);
        String refused = screen.getString(R.string.note_is_empty_share);
        // An empty string gives the page an empty en-note body; the loop ends once the refusal
        // toast is the latest.
        for (int i = 0; i < 100 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) answerPage(""); // nothing typed
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // No untitled note was written.
        assertEquals(0, count(screen.getString(R.string.untitled_note)));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theNoteOfTheAccountsOwnNotebookIsOnTheAccountsShard() throws Exception {
        open();
        // resolveNotebook gets the account, the guid and the title; the shard set just before must
        // come back on the notebook it returns.
        signIn.account.info().setShardId("s1"); // as the sign-in stores it
        assertEquals("s1", note.mNoteHeaderView.resolveNotebook(signIn.account, "n1", "Packing list").getShardId()); // as the summary asks for it
    }

    @Test
    public void copyNoteLinkCopiesTheLinkOfTheOpenedNote() throws Exception {
        open();
        pick(R.id.copy_note_link);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // hasPrimaryClip guards the getPrimaryClip() read below.
        assertTrue(clipboard.hasPrimaryClip());
        // Only the presence of the guid in the link is checked, not its full form.
        assertTrue(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).contains("n1"));
    }

    @Test
    public void discardAsksAndDropsTheEdit() throws Exception {
        open();
        note.titleField.setText("Packing list, changed");
        pick(R.id.discard);
        // Discard asks first, and its dialog is the latest one after pick idles.
        androidx.appcompat.app.AlertDialog asked = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(asked);
        asked.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Discard reloads the note; answering the page lets the reload finish until the title is
        // back to the saved one.
        for (int i = 0; i < 100 && !"Packing list".contentEquals(note.titleField.getText()); i++) answerPage("note");
        assertEquals("Packing list", note.titleField.getText().toString());
        assertFalse(note.isNoteModified());
    }

    @Test
    public void sendOnAnUnpublishedNoteOpensThePublishPreview() throws Exception {
        open();
        com.obnevio.utils.PrefsUtil.INSTANCE.putBoolean(screen, "share_note_with_attachment_file", true); // the attachments notice was seen
        pick(R.id.note_view_send);
        // The preview is started directly by the pick, with no dialog in between.
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertNotNull(preview);
        assertEquals("n1", preview.getDataString()); // the publish preview of the note
    }

    @Test
    public void duplicateOfANoteNotYetSyncedIsMadeAndListed() throws Exception {
        open();
        pick(R.id.duplicate);
        // Duplicate first starts a notebook picker; its result is fed back below as the picked
        // notebook.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertNotNull(picker);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent() // My Notebook picked
                .putExtra("EXTRA_NB_GUID", signIn.account.info().getDefaultNotebookGuid()).putExtra("EXTRA_NB_TITLE", "My Notebook"));
        for (int i = 0; i < 100 && count("Packing list") < 2; i++) answerPage("note, edited"); // the edit is saved first
        assertEquals(2, count("Packing list"));
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a copy made later is made before the test goes on
        assertTrue(signIn.sync()); // the note and its copy go up; the editor hears the sync end
        // Two idle rounds let the sync-end handler, and the work it posts, run on the main looper.
        idle();
        idle();
        assertTrue(signIn.sync()); // a copy made on the service comes down
        assertEquals(2, count("Packing list")); // one duplicate, one copy
    }

    @Test
    public void theNotebookLabelMovesTheNoteToThePickedNotebook() throws Exception {
        open();
        // notebook() goes through the service's SAVE_NOTEBOOK path, so Trips is in the database
        // before the picker answers.
        String trips = notebook("Trips");
        // Tapping the header's notebook label starts the notebook picker.
        note.mNoteHeaderView.findViewById(R.id.notebook_info).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.evernote.ui.NotebookPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(notebookOf("n1"), picker.getStringExtra("EXTRA_SELECTED_NB_GUID")); // the picker marks the note's notebook
        // The result names Trips by guid and title, the same extras the duplicate test feeds back.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA_NB_GUID", trips).putExtra("EXTRA_NB_TITLE", "Trips"));
        android.widget.TextView label = note.mNoteHeaderView.findViewById(R.id.notebook_name);
        // The label changes only after the move is written, so idle runs until it reads Trips.
        for (int i = 0; i < 100 && !"Trips".contentEquals(label.getText()); i++) idle();
        assertEquals("Trips", label.getText().toString());
        assertEquals(trips, notebookOf("n1"));
        assertTrue(signIn.sync());
        // After the sync, the service's copy of n1 is in Trips too.
        assertEquals(trips, signIn.serviceNote("n1").getNotebookGuid());
    }

    @Test
    public void aPickedFileBecomesAResourceThePageInsertsAndTheSyncSendsUp() throws Exception {
        open();
        // The fragment is asked directly for the attach-file option, skipping the attach menu.
        note.onAttachmentActionSelected(com.evernote.ui.NoteAttachmentDialog.AttachOption.ATTACH_FILE);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // a phone's picker answers a document, whose path ends in its id; its provider gives the name, size and type
        android.net.Uri picked = android.net.Uri.parse("content://com.android.providers.downloads.documents/document/doc1");
        // Registers PickedDocument at the URI's authority, so queries for the name, size and type
        // reach it.
        Robolectric.setupContentProvider(PickedDocument.class, picked.getAuthority());
        // registerInputStream serves the file's bytes for that same URI.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream("socks, towel".getBytes()));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // The hash of the twelve bytes in socks, towel, hex-encoded; the same 12 is the size
        // PickedDocument reports.
        String hash = com.evernote.android.edam.EDAMHashUtil.bytesToHex(com.evernote.android.edam.EDAMHashUtil.hash("socks, towel"));
        StringBuilder told = new StringBuilder(); // what the page was asked to run
        // Twenty rounds are answered regardless, and every script seen in them is kept, to search
        // for the inserted media tag.
        for (int i = 0; i < 20; i++) told.append(answerPage("note"));
        // The backslashes match the quotes as they appear inside a JavaScript string; the type
        // begins with text because the file is text/plain.
        assertTrue(told.toString(), told.toString().contains("<en-media hash=\\\"" + hash + "\\\" type=\\\"text")); // its en-media, at the caret
        assertEquals(1, note.mEditTextContent.getAttachmentCount());

        pick(R.id.share); // the note is saved
        // Share saves the note; the page is answered until a resources row for n1 exists.
        for (int i = 0; i < 100 && android.database.DatabaseUtils.longForQuery(signIn.account.getDatabase().getReadableDatabase(),
                "SELECT COUNT(*) FROM resources WHERE note_guid=?", new String[]{"n1"}) == 0; i++) answerPage("note");
        // hex(hash) is lowercased to compare with bytesToHex; the length 12 and the name
        // packing.txt come from PickedDocument.
        try (Cursor c = signIn.account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT hex(hash), mime, length, filename FROM resources WHERE note_guid=?", new String[]{"n1"})) {
            assertTrue(c.moveToFirst());
            assertEquals(hash, c.getString(0).toLowerCase());
            assertEquals("text/plain", c.getString(1));
            assertEquals(12, c.getLong(2));
            assertEquals("packing.txt", c.getString(3));
        }
        assertTrue(signIn.sync());
        // The sync sends the resource with its file name and a body hash equal to the local one.
        tiers.Resource sent = signIn.serviceNote("n1").getResources().get(0);
        assertEquals("packing.txt", sent.getAttributes().getFileName());
        assertEquals(hash, com.evernote.android.edam.EDAMHashUtil.bytesToHex(sent.getData().getBodyHash()));
    }

    @Test
    public void aNoteWithAPictureOffersItsAttachmentItemsAndExportsThePicked() throws Exception {
        // This first sync creates the default notebook that the draft below is saved into.
        assertTrue(signIn.sync()); // the default notebook
        // The resource body is written into the note's folder, named by its hex hash.
        java.io.File dir = new java.io.File(signIn.account.getLinkedProvider().getNotePath("n2", false, true));
        byte[] png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        byte[] hash = com.evernote.android.edam.EDAMHashUtil.hash(png);
        java.io.File body = new java.io.File(dir, com.evernote.android.edam.EDAMHashUtil.bytesToHex(hash));
        java.nio.file.Files.write(body.toPath(), png);
        // Built from the file URI, the hash and the type image/png; the file name and length are
        // set on it directly.
        com.evernote.note.composer.draft.DraftResource picture = new com.evernote.note.composer.draft.DraftResource(
                android.net.Uri.fromFile(body), hash, "image/png");
        picture.mFileName = "beach.png";
        picture.mLength = png.length;
        long now = System.currentTimeMillis();
        java.io.File content = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "n2.enml");
        // The draft's content is a single en-media element of type image/png, written to a cache
        // file.
        java.nio.file.Files.write(content.toPath(), "<en-note><en-media hash=\"x\" type=\"image/png\"/></en-note>".getBytes());
        // save() writes the draft with n2's meta info and a supplier that returns the one picture;
        // the assertion requires it to succeed.
        assertTrue(new com.evernote.note.composer.draft.NoteDraft(new com.evernote.note.composer.draft.NoteMetaInfo().setGuid("n2")
                .setNotebookGuid(signIn.account.info().getDefaultNotebookGuid(), false).setTitle("Trip").setUserId(signIn.account)
                .setCreated(now).setUpdated(now), content, new java.util.ArrayList<>(), true,
                () -> java.util.Collections.singletonList(picture)).save());
        openNote("n2");

        // With one picture attached, the export, add-to-material and slideshow items are all
        // visible.
        assertTrue(note.mOptionsMenu.findItem(R.id.export_res).isVisible());
        assertTrue(note.mOptionsMenu.findItem(R.id.add_attachment_to_material).isVisible());
        assertTrue(note.mOptionsMenu.findItem(R.id.slideshow).isVisible());
        pick(R.id.export_res);
        android.app.AlertDialog chooser = null;
        // Polls until the export chooser, a platform AlertDialog, is the latest dialog.
        for (int i = 0; i < 100 && chooser == null; i++) {
            idle();
            chooser = ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog ? (android.app.AlertDialog) ShadowDialog.getLatestDialog() : null;
        }
        android.widget.ListView rows = chooser.getListView();
        // One row for the one resource, labelled with its file name.
        assertEquals(1, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("beach.png", ((android.widget.TextView) row.findViewById(R.id.label)).getText().toString());
        // The row's click listener is called directly to select it, then the positive button
        // exports.
        rows.getOnItemClickListener().onItemClick(rows, row, 0, 0);
        chooser.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent share = shadowOf(screen).getNextStartedActivity();
        // The chooser wraps an ACTION_SEND_MULTIPLE intent, whose first stream is the picture's
        // file URI.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(android.net.Uri.fromFile(body), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }

    @Test
    public void aFormDialogThePageAsksForShowsItsFormAndSendsTheTypedValueAndButtonBack() throws Exception {
        open();
        // The bridge is fed the JSON a page sends with formDialogRequest: a dialog id, a title,
        // one field with its current value, and one button.
        assertTrue(note.mEditTextContent.getBridge().handleJavascriptEvent("formDialogRequest", "{\"dialogId\":\"d1\",\"title\":\"Rename table\","
                + "\"fields\":[{\"id\":\"name\",\"label\":\"Name\",\"value\":\"Table 1\"}],\"buttons\":[{\"id\":\"save\",\"label\":\"Save\"}]}"));
        idle();
        // The editor starts the form activity, and the test builds that activity from the same
        // intent.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity.class, asked).setup().get();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText name = dialog.findViewById(R.id.form_dialog_field_value);
        assertEquals("Table 1", name.getText().toString());
        name.setText("Groceries");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The form's result code and intent are handed back to the editor as its activity result.
        shadowOf(screen).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        String js = "";
        // Polls up to 50 answers for the reply script that carries the typed value.
        for (int i = 0; i < 50 && !js.contains("Groceries"); i++) {
            answerPage("note");
            js = String.valueOf(shadowOf(note.mEditTextContent.webView).getLastEvaluatedJavascript());
        }
        // The reply must name the pressed button's id and map the field id to the typed value.
        assertTrue(js, js.contains("formDialogResponse") && js.contains("\"buttonId\":\"save\"") && js.contains("\"name\":\"Groceries\""));
    }

    /** The note n1, saved and not yet synced, opened in the editor as the note list opens it; its page has loaded. */
    private void open() throws Exception {
        assertTrue(signIn.sync()); // the default notebook
        assertTrue(signIn.saveNote("n1", "Packing list"));
        openNote("n1");
    }

    /** The saved note opened in the editor as the note list opens it; its page has loaded. */
    private void openNote(String guid) throws Exception {
        // The view intent names the activity class; it is loaded by name, so the test opens
        // whichever screen the list would open.
        Intent intent = signIn.account.getHelperSet().getViewNoteIntent(guid, true);
        screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        note = (CeNoteFragment) ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        // Waits, up to 100 idle rounds, until the title is loaded into the field.
        for (int i = 0; i < 100 && note.titleField.getText().length() == 0; i++) idle();
        // editorReady tells the bridge the page has loaded; the answerPage that follows answers
        // whatever it asked on load.
        note.mEditTextContent.getBridge().editorReady();
        answerPage("note");
    }

    /** A new note, opened as the new-note action opens the editor; its page has loaded. */
    private void openNew() throws Exception {
        assertTrue(signIn.sync()); // the default notebook
        Intent intent = QuickNoteHelper.INSTANCE.buildIntent(RuntimeEnvironment.getApplication(), new Intent(),
                NoteButtonType.NEW_NOTE, false, "", "");
        screen = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        note = (CeNoteFragment) ((NewNoteActivity) screen).getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        // A new note's draft is set after setup; a non-null mDraft marks it ready, within up to
        // 100 idle rounds.
        for (int i = 0; i < 100 && note.mDraft == null; i++) idle();
        note.mEditTextContent.getBridge().editorReady();
    }

    /** The editor's menu item, as its overflow menu picks it. */
    private void pick(int item) throws Exception {
        // onMenuItemClicked returns true only for a handled item, so the assertion fails on an
        // item the fragment does not handle.
        assertTrue(note.onMenuItemClicked(note.mOptionsMenu.findItem(item)));
        idle();
    }

    /** Stands in for the editor page: answers the last command (asked for its content, it gives text); returns that command. */
    private String answerPage(String text) throws InterruptedException {
        EditorController page = note.mEditTextContent.getBridge();
        // Only the most recent script is seen, so a command followed by another one before this
        // call goes unanswered.
        String js = shadowOf(note.mEditTextContent.webView).getLastEvaluatedJavascript();
        Matcher call = js == null ? null : CALL.matcher(js);
        if (call != null && call.find()) {
            // A sendData call gets the note body with the text in one div, and any other numbered
            // call gets null. For example, noteEditor.sendData(3 with wool socks sends 3 and
            // <en-note><div>wool socks</div></en-note>.
            page.sendData(Integer.parseInt(call.group(2)), "sendData".equals(call.group(1)) ? "<en-note><div>" + text + "</div></en-note>" : null);
        }
        // scriptDone is sent whether or not a call was answered, so the bridge can go on to its
        // next script.
        page.scriptDone();
        idle();
        return js;
    }

    /** How many notes of this title the account holds. */
    private int count(String title) throws Exception {
        // Only active notes are counted, so a removed note drops out of the total.
        try (Cursor c = signIn.account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM notes WHERE title=? AND is_active=1", new String[]{title})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The notebook the account keeps the note in. */
    private String notebookOf(String guid) throws Exception {
        try (Cursor c = signIn.account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT notebook_guid FROM notes WHERE guid=?", new String[]{guid})) {
            // Returns null when no note has that guid.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Makes a notebook as the notebook list's new-notebook dialog does (EvernoteService saves it); returns its guid. */
    private String notebook(String name) throws Exception {
        // The extras are the ones the new-notebook dialog sends: no stack, not linked and not
        // business.
        Intent save = new Intent("com.obnevio.action.SAVE_NOTEBOOK").putExtra("name", name).putExtra("stack", (String) null)
                .putExtra("is_linked", false).putExtra("is_business", false);
        com.evernote.util.ServiceLocator.accountManager().putAccountInIntent(save, signIn.account);
        // The service is started with the intent; its stopping itself, awaited for up to about
        // five seconds, marks the save as finished.
        android.app.Service service = Robolectric.buildService(com.evernote.client.EvernoteService.class, save).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
        try (Cursor c = signIn.account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid FROM notebooks WHERE name=?", new String[]{name})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /**
     * One pass of the main looper's due tasks, then 20 ms of real time for background threads.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /** A phone's document provider with one document, packing.txt: its name, size and type, as a picker's provider answers them. */
    public static class PickedDocument extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return "text/plain"; }
        @Override public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers with only the requested columns, in projection order, and any other column
            // gets null. For example, a projection of _size, _display_name gives 12, packing.txt.
            java.util.Map<String, Object> document = java.util.Map.of("_display_name", "packing.txt", "_size", 12L);
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(java.util.Arrays.stream(projection).map(document::get).toArray());
            return cursor;
        }
        /**
         * Writes are not supported: insert returns null, and delete and update report 0 rows.
         */
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }
}
