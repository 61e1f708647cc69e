package com.obnevio.supernote.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.StandInSignIn;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.ce.EditorController;
import com.obnevio.eldaren.R;
import com.obnevio.supernote.outline.MindMapBlockEditorTest;
import com.obnevio.supernote.comment.dialog.CommentMoreMenu;
import com.obnevio.supernote.comment.dialog.SingleThreadDialog;
import com.obnevio.supernote.note.SuperNoteFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A super note's comment thread, its editor page standing in for the page's JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class CommentThreadDialogTest {

    @Rule
    public final StandInSignIn ann = new StandInSignIn("ann@mail.test");

    private static final Pattern CALL = Pattern.compile("noteEditor\\.(\\w+)\\((\\d+)");

    private String lastScript;

    /** The page points at a thread; Reply lists it in the thread dialog, whose Resolve reaches the page. */
    @Test
    public void theReplyDialogListsTheThreadAndItsResolveReachesThePage() throws Exception {
        String thread = "{\"guid\":\"t1\",\"comments\":[{\"guid\":\"c1\",\"text\":\"Check the date\",\"createTime\":1}]}";
        SuperNoteFragment note = newSuperNoteOnThread(thread);

        note.getView().findViewById(R.id.comment_bottom_bar_edit).performClick(); // Reply
        note.getChildFragmentManager().executePendingTransactions();
        SingleThreadDialog dialog = (SingleThreadDialog) note.getChildFragmentManager().findFragmentByTag("SingleThreadDialog");
        answerPage(note, "getThreadList", "{\"threads\":[" + thread + "]}"); // the dialog asks for all threads too
        RecyclerView comments = dialog.getDialog().findViewById(R.id.listview);
        assertEquals(2, comments.getChildCount()); // the comment, then the list's footer
        assertEquals("Check the date", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_content)).getText().toString());

        dialog.getDialog().findViewById(R.id.comment_resolve).performClick();
        String resolve = answerPage(note, "resolveThread", null);
        assertTrue(String.valueOf(resolve), resolve != null && resolve.contains("t1"));
    }

    /** The sheet's Resolve, then its Reopen: the page reopens the thread, and the sheet shows it open again. */
    @Test
    public void theSheetsReopenShowsTheThreadOpenAgain() throws Exception {
        String thread = "{\"guid\":\"t1\",\"comments\":[{\"guid\":\"c1\",\"text\":\"Check the date\",\"createTime\":1}]}";
        SuperNoteFragment note = newSuperNoteOnThread(thread);
        commentRow(note, "Check the date"); // the sheet shows the thread
        View resolved = note.getView().findViewById(R.id.comment_resolved);
        note.getView().findViewById(R.id.comment_resolve).performClick();
        answerPage(note, "resolveThread", null);
        answerPage(note, "getThread", "[" + thread.replace("\"t1\",", "\"t1\",\"isResolved\":true,") + "]");
        assertEquals(View.VISIBLE, visibilityOnceShown(resolved, View.VISIBLE));

        note.getView().findViewById(R.id.comment_bottom_bar_reopen).performClick();
        String reopen = answerPage(note, "reOpenThread", null);
        assertTrue(String.valueOf(reopen), reopen != null && reopen.contains("t1"));
        answerPage(note, "getThread", "[" + thread + "]");
        assertEquals(View.GONE, visibilityOnceShown(resolved, View.GONE));
        assertEquals(View.VISIBLE, note.getView().findViewById(R.id.comment_resolve).getVisibility());
    }

    /** One's own comment: its more icon opens the menu, whose Delete asks first; OK deletes (the thread's last comment: the thread). */
    @Test
    public void aCommentsMoreOpensItsMenuWhoseDeleteAsksBeforeDeleting() throws Exception {
        String thread = "{\"guid\":\"t1\",\"comments\":[{\"guid\":\"c1\",\"text\":\"Check the date\",\"author\":" + ann.user.id + ",\"createTime\":1}]}";
        SuperNoteFragment note = newSuperNoteOnThread(thread);
        commentRow(note, "Check the date").findViewById(R.id.comment_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(menu), menu instanceof CommentMoreMenu && menu.isShowing());

        menu.findViewById(R.id.tv_delete_comment).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(note.getString(R.string.comment_delete_thread_desc), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String delete = answerPage(note, "deleteThread", null);
        assertTrue(String.valueOf(delete), delete != null && delete.contains("t1"));
    }

    /** A thread with a reply: the reply's Delete asks about that comment alone, and OK deletes only the reply. */
    @Test
    public void aRepliesDeleteDeletesThatReplyAlone() throws Exception {
        String thread = "{\"guid\":\"t1\",\"comments\":[{\"guid\":\"c1\",\"text\":\"Check the date\",\"author\":" + ann.user.id
                + ",\"createTime\":1},{\"guid\":\"c2\",\"text\":\"Done\",\"author\":" + ann.user.id + ",\"createTime\":2}]}";
        SuperNoteFragment note = newSuperNoteOnThread(thread);
        commentRow(note, "Done").findViewById(R.id.comment_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_comment).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(note.getString(R.string.comment_delete_desc), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String delete = answerPage(note, "deleteComment", null);
        assertTrue(String.valueOf(delete), delete != null && delete.contains("c2"));
    }

    /** A new comment while the page tells no selection (undefined): the note says the comment is not prepared. */
    @Test
    public void aNewCommentWithoutASelectionSaysItIsNotPrepared() throws Exception {
        NewNoteActivity screen = MindMapBlockEditorTest.newSuperNoteFromTheHomeHeader();
        SuperNoteFragment note = (SuperNoteFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        note.mEditTextContent.getBridge().editorReady();
        note.startNewComment();
        assertTrue(answerPage(note, "ySelection", "undefined") != null);
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(note.getString(R.string.comment_new_error_not_prepared), ShadowToast.getTextOfLatestToast());
    }

    /** The comment sheet's row that shows text, once the thread came back from the page's worker. */
    private static android.view.View commentRow(SuperNoteFragment note, String text) throws InterruptedException {
        RecyclerView comments = note.getView().findViewById(R.id.listview);
        for (int i = 0; i < 100; i++) {
            for (int r = 0; r < comments.getChildCount(); r++) {
                TextView content = comments.getChildAt(r).findViewById(R.id.comment_content);
                if (content != null && text.contentEquals(content.getText())) return comments.getChildAt(r);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The view's visibility once it is the one awaited, or after a while, as the thread comes back from the page's worker. */
    private static int visibilityOnceShown(View view, int awaited) throws InterruptedException {
        for (int i = 0; i < 100 && view.getVisibility() != awaited; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return view.getVisibility();
    }

    /** A new super note from the home header, its page pointing at thread (JSON), which the comment sheet shows. */
    private SuperNoteFragment newSuperNoteOnThread(String thread) throws Exception {
        NewNoteActivity screen = MindMapBlockEditorTest.newSuperNoteFromTheHomeHeader();
        SuperNoteFragment note = (SuperNoteFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        EditorController page = note.mEditTextContent.getBridge();
        page.editorReady();
        assertTrue(page.handleJavascriptEvent("activeThreads", "{\"threads\":[\"t1\"]}"));
        answerPage(note, "getThread", "[" + thread + "]");
        return note;
    }

    /**
     * Stands in for the editor page: runs the main thread's tasks one at a time and answers each script sent to the
     * page (the one holding command with value, the others with nothing) until one holds command; returns that one,
     * or null when none came.
     */
    private String answerPage(SuperNoteFragment note, String command, String value) throws InterruptedException {
        EditorController page = note.mEditTextContent.getBridge();
        for (int i = 0; i < 100; i++) {
            for (int t = 0; t < 5000; t++) {
                String js = shadowOf(note.mEditTextContent.webView).getLastEvaluatedJavascript();
                if (js != null && !js.equals(lastScript)) {
                    lastScript = js;
                    Matcher call = CALL.matcher(js);
                    assertTrue(js, call.find());
                    boolean asked = js.contains("'" + command + "'");
                    page.sendData(Integer.parseInt(call.group(2)), asked ? value : null);
                    if (asked) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                        return js;
                    }
                }
                if (shadowOf(Looper.getMainLooper()).isIdle()) break;
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            page.scriptDone();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return null;
    }
}
