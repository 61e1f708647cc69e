/*
 * Drives ZYNoteService with a signed-in account rule and no network. Each test writes a book's
 * JSON to the cache dir and hands its path to the service. A notebook-updated broadcast then sets
 * off the export. Each test waits for the service's success broadcasts, then reads the note's row
 * from the account database and its content.enml from the note's folder. The first test restarts
 * the same service instance with one more line. It checks that the same note guid gains only that
 * line.
 */
package com.obnevio.discoveryinxiang.exportnote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.client.SignedInAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A book's reading notes exported offline by ZYNoteService into a new note; a later export of the book adds its new line to that note. */
@RunWith(RobolectricTestRunner.class)
public class ReadingNotesExportTest {

    /**
     * The rule's account supplies the database, the notebook and the note folder that every check
     * reads, so each test fills in its username and token before starting the service.
     */
    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();
    /**
     * The one Application is used for the cache dir, the connectivity shadow and the record of
     * sent broadcasts that awaitSuccesses counts.
     */
    private final Application app = (Application) Evernote.getAppContext();

    @Test
    public void aBooksLinesBecomeANoteAndALaterLineIsAddedToIt() throws Exception {
        signedIn.account.getInfo().setUsername("reader"); // as LandingActivity stores a sign-in
        signedIn.account.getInfo().setAuthToken("token", false);
        // The notebook's guid is both the broadcast's "guid" extra and the key of the notes query,
        // so both must use this same value.
        String notebook = signedIn.notebook("读书笔记");
        String line1 = "{\"uniquecheck\":\"l1\",\"sourceUnique\":\"s1\",\"chapterName\":\"Economy\",\"summary\":\"Simplify & simplify.\",\"time\":0}";
        File book = new File(app.getCacheDir(), "book.json");
        // The summary holds a raw '&' so the later check can see it written as the ENML entity
        // &amp;.
        Files.write(book.toPath(), ("{\"bookId\":\"b1\",\"bookName\":\"Walden\",\"author\":\"Thoreau\",\"lineList\":[" + line1 + "]}")
                .getBytes(StandardCharsets.UTF_8));

        // Offline the service keeps the file and waits; the notebook saved locally starts the export.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // startCommand(0, 1) delivers the intent carrying the file path. get() keeps the instance
        // so the second export can go through the same service with startId 2.
        ZYNoteService service = Robolectric.buildService(ZYNoteService.class,
                new Intent().putExtra("extra_zy_file_path", book.getPath())).create().startCommand(0, 1).get();
        app.sendBroadcast(new Intent("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED").putExtra("guid", notebook));
        // Success broadcasts accumulate for the whole test, so the first export is awaited as 1
        // and the second as 2, not 1 again.
        awaitSuccesses(1);
        String guid;
        try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid, title FROM notes WHERE notebook_guid=?", new String[]{notebook})) {
            assertTrue(c.moveToFirst());
            guid = c.getString(0);
            // The title is the book name inside 「」 followed by the author, e.g. 「Walden」Thoreau.
            assertEquals("「Walden」Thoreau", c.getString(1));
        }
        // The content is passed as the assertion message so a failure shows the whole ENML; each
        // enml call rereads the file.
        assertTrue(enml(guid), enml(guid).contains("Economy") && enml(guid).contains("Simplify &amp; simplify."));

        // The same book again with one more line: the service finds the note the book maps to and adds the line.
        Files.write(book.toPath(), ("{\"bookId\":\"b1\",\"bookName\":\"Walden\",\"author\":\"Thoreau\",\"lineList\":[" + line1
                + ",{\"uniquecheck\":\"l2\",\"sourceUnique\":\"s2\",\"chapterName\":\"Solitude\",\"summary\":\"I love to be alone.\",\"time\":0}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The file is rewritten in place under the same path, so the service sees bookId b1 again
        // with two lines.
        service.onStartCommand(new Intent().putExtra("extra_zy_file_path", book.getPath()), 0, 2);
        app.sendBroadcast(new Intent("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED").putExtra("guid", notebook));
        awaitSuccesses(2);
        try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid, title FROM notes WHERE notebook_guid=?", new String[]{notebook})) {
            // Exactly one row in the notebook shows the second export updated the note instead of
            // creating another.
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(guid, c.getString(0));
            assertEquals("「Walden」Thoreau", c.getString(1));
        }
        String enml = enml(guid);
        assertTrue(enml, enml.contains("Simplify &amp; simplify.") && enml.contains("Solitude") && enml.contains("I love to be alone."));
        // indexOf equal to lastIndexOf means "Simplify" occurs once, since the check above already
        // proved it occurs. So line l1 was not written a second time.
        assertEquals(enml, enml.indexOf("Simplify"), enml.lastIndexOf("Simplify"));
    }

    /** A line without a chapter followed by one with a chapter: both are exported into the note. */
    @Test
    public void aLineWithoutAChapterIsExportedWithTheNextOne() throws Exception {
        signedIn.account.getInfo().setUsername("reader");
        signedIn.account.getInfo().setAuthToken("token", false);
        String notebook = signedIn.notebook("读书笔记");
        File book = new File(app.getCacheDir(), "book.json");
        Files.write(book.toPath(), ("{\"bookId\":\"b1\",\"bookName\":\"Walden\",\"author\":\"Thoreau\",\"lineList\":["
                + "{\"uniquecheck\":\"l1\",\"sourceUnique\":\"s1\",\"summary\":\"Simplify & simplify.\",\"time\":0},"
                + "{\"uniquecheck\":\"l2\",\"sourceUnique\":\"s2\",\"chapterName\":\"Solitude\",\"summary\":\"I love to be alone.\",\"time\":0}]}")
                .getBytes(StandardCharsets.UTF_8));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // This test needs only one export, so the service instance is not kept.
        Robolectric.buildService(ZYNoteService.class, new Intent().putExtra("extra_zy_file_path", book.getPath())).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED").putExtra("guid", notebook));
        awaitSuccesses(1);
        try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid FROM notes WHERE notebook_guid=?", new String[]{notebook})) {
            assertTrue(c.moveToFirst());
            // The first line has no chapterName, yet both summaries must end up in the note, along
            // with the second line's chapter.
            String enml = enml(c.getString(0));
            assertTrue(enml, enml.contains("Simplify &amp; simplify.") && enml.contains("Solitude") && enml.contains("I love to be alone."));
        }
    }

    private String enml(String guid) throws Exception {
        // The ENML body lives in a file named content.enml inside the folder the linked provider
        // gives for the note's guid.
        File content = new File(signedIn.account.getLinkedProvider().getNotePath(guid, false, false), "content.enml");
        return new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8);
    }

    /** Waits for the service's count-th success broadcast. */
    private void awaitSuccesses(int count) throws InterruptedException {
        // The count is a long because Stream.count returns one; count is widened for the
        // comparison.
        long done = 0;
        // At most 200 rounds of about 50 ms each, roughly ten seconds, before giving up.
        for (int i = 0; i < 200 && done < count; i++) {
            // Idling the main looper runs queued broadcast receivers and posted callbacks,
            // including those that send the success broadcast.
            shadowOf(Looper.getMainLooper()).idle();
            done = shadowOf(app).getBroadcastIntents().stream()
                    .filter(intent -> "com.obnevio.action.EXPORT_ZY_NOTE_SUCCESS".equals(intent.getAction())).count();
            // Real sleeping gives the service's background work time to progress between looper
            // idles.
            Thread.sleep(50);
        }
        // Fails when too few successes arrived in time, and also when more than count were sent.
        assertEquals(count, done);
    }
}
