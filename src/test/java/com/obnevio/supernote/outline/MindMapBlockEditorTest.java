package com.obnevio.supernote.outline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.evernote.client.StandInSignIn;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.ce.EditorController;
import com.obnevio.eldaren.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.supernote.outline.bean.MindMapBlockAttachment;
import com.obnevio.supernote.outline.ui.MindMapBlockEditorFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bus.RxBus;

import tiers.ServiceLevel;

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

    /** In the block editor, the tinted button of the mode shown switches nothing; the outline button switches to the outline. */
    @Test
    public void theShownModesButtonKeepsTheModeAndTheOtherButtonSwitches() throws Exception {
        ann.account.getInfo().setServiceLevel(ServiceLevel.BASIC, false); // as sign-in stores the user's level
        NewNoteActivity screen = newSuperNoteFromTheHomeHeader();
        shadowOf(Looper.getMainLooper()).idle();
        screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT").getView().findViewById(R.id.mindMap_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MindMapBlockEditorFragment editor = (MindMapBlockEditorFragment) screen.getSupportFragmentManager().findFragmentByTag("MindMapBlockEditorFragment");
        EditorController page = MindMapBlockEditorFragment.Companion.getComposer(editor).getBridge();
        page.editorReady();
        scriptsRun(editor);

        editor.getView().findViewById(R.id.mind_map_block_btn_mindmap).performClick();
        assertFalse(scriptsRun(editor).contains("switchmode"));

        editor.getView().findViewById(R.id.mind_map_block_btn_outline).performClick();
        String scripts = scriptsRun(editor);
        assertTrue(scripts, scripts.contains("switchmode") && scripts.contains("'outline'"));
    }

    /** The editor page's analytics event in a super note goes out with the note's guid as its note id. */
    @Test
    public void aMindMapAnalyticsEventCarriesTheNotesGuid() throws Exception {
        NewNoteActivity screen = newSuperNoteFromTheHomeHeader();
        shadowOf(Looper.getMainLooper()).idle();
        SuperNoteFragment note = (SuperNoteFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        note.noteTitle = "Trip plan";
        assertTrue(note.mEditTextContent.getBridge().handleJavascriptEvent("mindMappingAnalytics",
                "{\"category\":\"mindmap_editor\",\"action\":\"add_node\",\"label\":\"mode_mindmap\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        String sent = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.contains("action=add_node")) sent = item.msg;
        }
        assertFalse(note.getNoteGuid() == null || note.getNoteGuid().isEmpty());
        assertTrue(sent, sent.contains("note_id=" + note.getNoteGuid()));
    }

    /** OK in the block editor takes the page's picture of the mind map into the note as a PNG attachment. */
    @Test
    public void okPutsTheMindMapsPictureIntoTheNote() throws Exception {
        NewNoteActivity screen = newSuperNoteFromTheHomeHeader();
        shadowOf(Looper.getMainLooper()).idle();
        SuperNoteFragment note = (SuperNoteFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        note.getView().findViewById(R.id.mindMap_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MindMapBlockEditorFragment editor = (MindMapBlockEditorFragment) screen.getSupportFragmentManager().findFragmentByTag("MindMapBlockEditorFragment");
        EditorController page = MindMapBlockEditorFragment.Companion.getComposer(editor).getBridge();
        page.editorReady();
        scriptsRun(editor);

        editor.getView().findViewById(R.id.mind_map_block_btn_ok).performClick();
        Matcher query = Pattern.compile("noteEditor\\.sendData\\((\\d+),").matcher("");
        for (int i = 0; i < 40 && !query.reset(String.valueOf(shadowOf(MindMapBlockEditorFragment.Companion.getComposer(editor).webView)
                .getLastEvaluatedJavascript())).find(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the page answers (within its second) with the block's markup and its picture as a data URL
        page.sendData(Integer.parseInt(query.group(1)), "{\"enml\":\"<div>Trip</div>\",\"base64\":\"data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==\"}");
        for (int i = 0; i < 50 && note.mDraft.getResources(false).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RxBus.getInstance().removeSticky(MindMapBlockAttachment.class);
        assertEquals(1, note.mDraft.getResources(false).size());
        assertEquals("image/png", note.mDraft.getResources(false).get(0).mMime);
    }

    /** A link entered in a node's link dialog is the one that the dialog shows when it opens again. */
    @Test
    public void aLinkSetOnANodeIsShownWhenItsDialogOpensAgain() throws Exception {
        NewNoteActivity screen = newSuperNoteFromTheHomeHeader();
        shadowOf(Looper.getMainLooper()).idle();
        screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT").getView().findViewById(R.id.mindMap_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View link = screen.getSupportFragmentManager().findFragmentByTag("MindMapBlockEditorFragment").getView().findViewById(R.id.link);
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("https://example.com/trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/trip", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
    }

    private String lastScript;

    /** Stands in for the editor page: runs each script sent to it since the last call until none is left, and returns them all. */
    private String scriptsRun(MindMapBlockEditorFragment editor) throws InterruptedException {
        EditorController page = MindMapBlockEditorFragment.Companion.getComposer(editor).getBridge();
        StringBuilder scripts = new StringBuilder();
        for (int quiet = 0; quiet < 10; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            String js = shadowOf(MindMapBlockEditorFragment.Companion.getComposer(editor).webView).getLastEvaluatedJavascript();
            if (js != null && !js.equals(lastScript)) {
                lastScript = js;
                scripts.append(js).append('\n');
                quiet = 0;
                page.scriptDone();
            }
        }
        return scripts.toString();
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
