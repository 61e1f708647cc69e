/*
 * Runs exports of collected items end to end. Each test first saves an item to the service through
 * the network repository, then opens the item's detail screen and clicks share-dialog entries to
 * export it to a note, a PDF or a text file. Note exports are fetched by a manual sync run
 * directly on SyncService, after which the test reads the local notes and resources tables and the
 * note's content.enml. Dialogs, taps and exports finish asynchronously, so each step waits with
 * waitFor, which alternates real sleeps with advancing the main looper. afterASecond spaces taps
 * more than a second apart, because quicker taps are dropped.
 */
package com.evernote.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.lifecycle.ViewModelProvider;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.entity.SolviraRes;
import com.evernote.android.room.types.KollectionType;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.BaseSolviraDetailActivity;
import com.obnevio.eldaren.activity.PictureNoteDetailActivity;
import com.obnevio.eldaren.activity.SolviraWebPageDetailActivity;
import com.obnevio.eldaren.dialog.ExportFormatDialog;
import com.obnevio.eldaren.export.viewmodel.ExportViewModel;
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.eldaren.share.ShareDialog;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class ExportToNoteTest {

    /**
     * Signs in with this email; its user, account and server are read by the tests and helpers
     * below.
     */
    @Rule
    public final StandInSignIn signIn = new StandInSignIn("exporter@example.org");
    /**
     * Holds the picture written in the picture test; JUnit deletes the folder after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aCollectedItemExportedToANoteComesDownWithTheNextSync() throws Exception {
        Solvira page = savedPage();

        // The page's screen shares it (the user's number was bound on another device); its share dialog's
        // "Export to a note" runs the export, whose state reads done.
        signIn.user.phone = "13912345678";
        // setup brings the activity to resumed, but the item loads later; exportToNote waits for
        // it before tapping.
        SolviraWebPageDetailActivity screen = Robolectric.buildActivity(SolviraWebPageDetailActivity.class,
                new Intent().putExtra("SOLVIRA_GUID", page.getGuid())).setup().get();
        exportToNote(screen);

        // The next sync brings the note into the default notebook, with the page's text.
        AbstractAccount account = signIn.account;
        // Looks up the note by the page's title, because the export creates the note's guid
        // elsewhere.
        String guid = syncedNote("Green tea at home");
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT notebook_guid FROM notes WHERE guid=?", new String[]{guid})) {
            assertTrue(c.moveToFirst());
            // The exported note must sit in the notebook that the account info names as default.
            assertEquals(account.info().getDefaultNotebookGuid(), c.getString(0));
        }
        String enml = enml(guid);
        // The page's two paragraphs arrive as two divs in their original order; on failure the
        // message shows the whole content.
        assertTrue(enml, enml.contains("<div>Steep two minutes.</div><div>Use 80 degree water.</div>"));
    }

    @Test
    public void aPictureItemExportedToANoteComesDownWithItsPicture() throws Exception {
        // A picture on the service, as the item sync sends it: the file, the item, then its content with the file.
        File picture = folder.newFile("beach.png");
        // A 40 by 30 image left at its all-zero pixels; its size matches the width and height
        // given to SolviraRes below.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The upload returns the file's hash, which later links the resource row, the local file
        // name and the media tag checked at the end.
        String hash = EldarenFileServiceRepository.Companion.uploadFile(picture.getPath(), "image/png", false).getHash();
        SolviraOperateNetRepository items = new SolviraOperateNetRepository();
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid(Evernote.generateUuid());
        builder.setTitle("Low tide");
        builder.setType(KollectionType.IMAGE);
        Solvira item = builder.build();
        assertTrue(items.saveSolvira(item).isSuccess());
        // The resource row ties the uploaded hash to the item's guid, with its mime type, byte
        // length, name, extension and 40 by 30 size.
        SolviraRes file = new SolviraRes(Evernote.generateUuid(), item.getGuid(), hash, "image/png", picture.length(),
                "beach.png", "png", 40, 30, false, true);
        // The content has an empty body and just this one file.
        assertTrue(items.saveContent(item.getGuid(), "", Collections.singletonList(file), item).isSuccess());

        // Its screen exports it to a note; the next sync brings the note with the picture, shown where the note has it.
        signIn.user.phone = "13912345678";
        exportToNote(Robolectric.buildActivity(PictureNoteDetailActivity.class,
                new Intent().putExtra("SOLVIRA_GUID", item.getGuid())).setup().get());
        String guid = syncedNote("Low tide");
        AbstractAccount account = signIn.account;
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT mime, filename FROM resources WHERE note_guid=?", new String[]{guid})) {
            assertTrue(c.moveToFirst());
            assertEquals("image/png", c.getString(0));
            assertEquals("beach.png", c.getString(1));
        }
        // The downloaded body lies in the note's folder beside content.enml, under a name the
        // provider derives from the hash.
        File body = new File(account.getLinkedProvider().getNotePath(guid, false, false),
                account.getLinkedProvider().getResourceFileName(hash));
        // Byte-for-byte equal to the uploaded PNG, so the sync stored the file unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(body.toPath()));
        String enml = enml(guid);
        // The note body refers to the picture by its mime type and the same hash.
        assertTrue(enml, enml.contains("<en-media type=\"image/png\" hash=\"" + hash + "\"/>"));
    }

    @Test
    public void aPageExportedAsPdfOrTextComesAsThatKindOfFile() throws Exception {
        Solvira page = savedPage();
        signIn.user.phone = "13912345678";
        SolviraWebPageDetailActivity screen = Robolectric.buildActivity(SolviraWebPageDetailActivity.class,
                new Intent().putExtra("SOLVIRA_GUID", page.getGuid())).setup().get();
        // exportAs does not wait for the item itself, so this test waits before the first export.
        waitFor(() -> loaded(screen));

        // Exports through the format dialog's PDF row; the file is named after the item's title.
        File pdf = new File(exportAs(screen, R.id.layout_entry_export_format_pdf));
        assertEquals("Green tea at home.pdf", pdf.getName());
        // PDFBox extracts the text, which must include both the title and the last paragraph.
        try (PDDocument document = Loader.loadPDF(pdf)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Green tea at home") && text.contains("Use 80 degree water."));
        }
        File text = new File(exportAs(screen, R.id.layout_entry_export_format_txt));
        assertEquals("Green tea at home.txt", text.getName());
        // The text export holds the title, a blank line, then one line per paragraph, each ending
        // in a newline.
        assertEquals("Green tea at home\n\nSteep two minutes.\nUse 80 degree water.\n",
                new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anExportedFileHasItsPathWhenItsDoneStateArrives() throws Exception {
        Solvira page = savedPage();
        // Built directly with no screen, so the export runs through the view model alone.
        ExportViewModel exports = new ExportViewModel();
        List<String> pathsWhenDone = Collections.synchronizedList(new ArrayList<>());
        // Each state reaches the observer as it is posted, as when the main thread takes it before the export goes on.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override public void executeOnDiskIO(Runnable runnable) { runnable.run(); }
            @Override public void postToMainThread(Runnable runnable) { runnable.run(); }
            // Reporting the main thread lets LiveData's setValue, called from the export's thread,
            // pass its main-thread check, so the observer is called at once.
            @Override public boolean isMainThread() { return true; }
        });
        try {
            exports.getStateLiveData().observeForever(state -> {
                // The test treats state 1 as done and reads the path at that moment, so a path set
                // only after that state would show up here as missing or stale.
                if (state == 1) pathsWhenDone.add(exports.getExportPath());
            });
            // Requests a file export of the page; the check below expects the text file named
            // after its title.
            exports.requestExportToFile(page.getGuid(), 0, 1);
            waitFor(() -> !pathsWhenDone.isEmpty());
        } finally {
            // Runs even if the wait fails, and null restores the default executors for later
            // tests.
            ArchTaskExecutor.getInstance().setDelegate(null);
        }
        // Only the first path captured at done is checked.
        assertEquals("Green tea at home.txt", new File(pathsWhenDone.get(0)).getName());
    }

    @Test
    public void aChatRecordsShareOpensItsShareDialog() throws Exception {
        // The same page saved with the CHAR_RECORD type, so the detail screen is opened on that
        // kind of item.
        SolviraWebPageDetailActivity screen = Robolectric.buildActivity(SolviraWebPageDetailActivity.class,
                new Intent().putExtra("SOLVIRA_GUID", savedPage(KollectionType.CHAR_RECORD).getGuid())).setup().get();
        waitFor(() -> loaded(screen));
        // Spaces this tap from earlier ones, so the share click is not dropped.
        afterASecond();
        screen.shareSolvira();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A collected page on the service, as the upload sends it (its meta, then its content). */
    private static Solvira savedPage() {
        return savedPage(KollectionType.WEB_PAGE);
    }

    private static Solvira savedPage(KollectionType type) {
        SolviraOperateNetRepository items = new SolviraOperateNetRepository();
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid(Evernote.generateUuid());
        builder.setTitle("Green tea at home");
        builder.setType(type);
        Solvira page = builder.build();
        // Each save must report success; the item's meta is saved before the content that refers
        // to it by guid.
        assertTrue(items.saveSolvira(page).isSuccess());
        // Two HTML paragraphs; the note divs, PDF text and text-file lines checked in the tests
        // all come from them.
        assertTrue(items.saveContent(page.getGuid(), "<p>Steep two minutes.</p><p>Use 80 degree water.</p>",
                new ArrayList<>(), page).isSuccess());
        return page;
    }

    /** Once the screen has its item: its share dialog's "Export to a note", until the export's state reads done. */
    private static void exportToNote(BaseSolviraDetailActivity screen) throws InterruptedException {
        waitFor(() -> loaded(screen));
        afterASecond(); // a tap within a second of another (another test's too) is dropped
        screen.shareSolvira();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog is the share dialog just checked, so this clicks its export-to-note
        // row.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_entry_export_to_yxnote).performClick();
        // The done text comes from the screen's resources, so the comparison follows the app's own
        // string.
        String done = screen.getString(R.string.txt_tip_export_success);
        waitFor(() -> {
            TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.tv_state);
            // The state view may not exist yet; null counts as not done.
            return state != null && done.contentEquals(state.getText());
        });
    }

    /** The share dialog's "Export as", then the format's row of its plain section; the path of the file saved. */
    private static String exportAs(BaseSolviraDetailActivity screen, int format) throws InterruptedException {
        // The screen-scoped view model, whose path the wait below reads.
        ExportViewModel exports = new ViewModelProvider(screen).get(ExportViewModel.class);
        // Empties the path first, so the wait ends only on this export's path and not on one left
        // by an earlier export.
        exports.setExportPath("");
        afterASecond(); // a tap within a second of another is dropped
        screen.shareSolvira();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_entry_export_as_more).performClick();
        // The format dialog opens from that tap, and the spacing lets it come up and keeps the
        // next tap from being dropped.
        afterASecond();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExportFormatDialog);
        // format is the id of a row inside the plain section, such as the PDF or text row.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_export_format_more).findViewById(format).performClick();
        waitFor(() -> !exports.getExportPath().isEmpty());
        return exports.getExportPath();
    }

    /** Lets more than a second pass, on the clock and on the looper's. */
    private static void afterASecond() throws InterruptedException {
        // A real sleep past one second for code that reads the wall clock, then two seconds of
        // looper time for code that reads the looper's clock.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The guid of the note of that title, after the next sync brings it down. */
    private String syncedNote(String title) throws Exception {
        AbstractAccount account = signIn.account;
        // Points the note store at the test server, so the sync talks to it.
        account.getAccountInfo().setNoteStoreUrl(signIn.server.url() + "/edam/note/s1", false);
        // Any sync error fails here, because the ending event's class must be SyncDone.
        assertEquals(SyncEvent.SyncDone.class, sync(account).getClass());
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid FROM notes WHERE title=?", new String[]{title})) {
            assertTrue(c.moveToFirst());
            // If several notes share the title, the first row's guid is returned.
            return c.getString(0);
        }
    }

    private String enml(String guid) throws Exception {
        File content = new File(signIn.account.getLinkedProvider().getNotePath(guid, false, false), "content.enml");
        return new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms sleep plus 50 ms of looper time, about five seconds in all,
        // before the final assert reports a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean loaded(BaseSolviraDetailActivity screen) {
        try {
            return screen.getSolvira() != null;
        } catch (kotlin.UninitializedPropertyAccessException notYet) {
            return false;
        }
    }

    /** Runs the account's sync as the sync service runs a queued request; returns how it ended. */
    private static SyncEvent sync(AbstractAccount account) {
        List<SyncEvent> ends = new ArrayList<>();
        // Subscribes before the run so the ending event is caught; only done and error events are
        // kept.
        Disposable events = SyncService.observeEvent(SyncEvent.class)
                .filter(e -> e instanceof SyncEvent.SyncDone || e instanceof SyncEvent.SyncError).subscribe(ends::add);
        // Builds the request intent in MANUAL mode and attaches the account, so the service knows
        // which account to sync.
        Intent intent = new SyncService.SyncOptions(account, false, SyncService.SyncMode.MANUAL, false).toIntent(new Intent());
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        // Calls onHandleWork directly on this thread instead of going through the job queue.
        Robolectric.buildService(SyncService.class).create().get().onHandleWork(intent);
        events.dispose();
        // Exactly one ending event must have arrived during the run.
        assertEquals(1, ends.size());
        return ends.get(0);
    }
}
