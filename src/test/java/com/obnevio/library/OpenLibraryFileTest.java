package com.obnevio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.StandInSignIn;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.eldaren.R;
import com.obnevio.library.bean.Material;
import com.obnevio.library.http.MaterialUploadTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import material.cache.MaterialRepository;
import model.ImportResult;
import sync.SyncState;

/**
 * A document in the library opens in an outside viewer when the user taps it (it was played as audio), after a
 * refresh too, and a file that only the service holds is downloaded by its download mark, then opens; More's
 * "Create a note with this" makes a note that holds the file.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLibraryFileTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void tappingADocumentHandsItToAViewer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "notes.txt");
        LibraryMaterialTest.addTextFile(signedIn.account, file);

        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        View row = listedRow(library, "notes.txt");
        assertNotNull("the file is listed", row);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent viewer = shadowOf(library).getNextStartedActivity();
        assertNotNull("a viewer is asked to open the file", viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(file), viewer.getData());
        assertEquals("text/plain", viewer.getType());
    }

    @Test
    public void anUploadedFileStillOpensAfterARefresh() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "notes.txt");
        Material added = LibraryMaterialTest.addTextFile(signedIn.account, file).get(0);
        assertEquals(ImportResult.SUCCESS, MaterialUploadTest.upload(signedIn, added));
        MaterialUploadTest.runLibrarySync();

        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        listedRow(library, "notes.txt").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(library).getNextStartedActivity();
        assertNotNull("the phone's own file opens", viewer);
        assertEquals(Uri.fromFile(file), viewer.getData());
    }

    @Test
    public void aFileFromTheServiceIsDownloadedAndOpens() throws Exception {
        Activity library = libraryWithBeachDownloaded();
        Material stored = MaterialRepository.INSTANCE.getMaterial(beach.materialId).blockingFirst().get(0);
        assertEquals(SyncState.SUCCESS.getId(), stored.syncState);
        assertEquals("sand and sea", new String(Files.readAllBytes(new File(stored.localFilePath).toPath()), StandardCharsets.UTF_8));

        listedRow(library, "beach.txt").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(library).getNextStartedActivity();
        assertNotNull("the downloaded file opens", viewer);
        assertEquals(Uri.fromFile(new File(stored.localFilePath)), viewer.getData());
    }

    /** The library opens with a file's full-width row on a list; its view switch lays the file out as a cell of the grid. */
    @Test
    public void eachViewOfTheLibraryShowsItsOwnRows() throws Exception {
        LibraryMaterialTest.addTextFile(signedIn.account, new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "notes.txt"));

        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        RecyclerView list = library.findViewById(R.id.library_file_list);
        assertTrue("a full-width row on the list", list.getChildViewHolder(listedRow(library, "notes.txt")) instanceof MyLibraryFragment.ListItemHolder);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);

        list.findViewById(R.id.material_switch_view).performClick();
        assertTrue("a cell of the grid", list.getChildViewHolder(listedRow(library, "notes.txt")) instanceof MyLibraryFragment.GridItemHolder);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    }

    /** The sort sheet checks the order that the list shows, and the row picked is the order that the list then shows. */
    @Test
    public void theSortSheetsRowsAreTheOrdersTheyName() throws Exception {
        LibraryMaterialTest.addTextFile(signedIn.account, new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "notes.txt"));
        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        listedRow(library, "notes.txt");
        TextView order = library.findViewById(R.id.material_sort_order);
        order.performClick();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_sort_list);
        assertEquals(order.getText().toString(), rows.getAdapter().getItem(rows.getCheckedItemPosition()));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows.getAdapter().getItem(0), ((TextView) library.findViewById(R.id.material_sort_order)).getText().toString());
    }

    /** More -> Create a note with this opens a new note that holds the file: saved, as a row of resources; synced, on the service. */
    @Test
    public void aNoteCreatedWithALibraryFileHoldsTheFile() throws Exception {
        assertTrue(signedIn.sync()); // the default notebook
        Activity library = libraryWithBeachDownloaded();
        listedRow(library, "beach.txt").findViewById(R.id.material_item_more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0); // Create a note with this
        Intent create = shadowOf(library).getNextStartedActivity();
        assertEquals("com.obnevio.action.CREATE_NEW_NOTE", create.getAction());

        ActivityController<NewNoteActivity> screen = newNoteShowingTheFile(create);
        CeNoteFragment note = (CeNoteFragment) screen.get().getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        note.mEditTextContent.getBridge().editorReady();
        screen.get().onBackPressed(); // saved
        screen.pause();
        String guid = note.getNoteGuid();
        for (int i = 0; i < 100 && resources(guid) == 0; i++) { // the page gives its content
            String js = shadowOf(note.mEditTextContent.webView).getLastEvaluatedJavascript();
            java.util.regex.Matcher call = java.util.regex.Pattern.compile("noteEditor\\.(\\w+)\\((\\d+)").matcher(js == null ? "" : js);
            if (call.find()) note.mEditTextContent.getBridge().sendData(Integer.parseInt(call.group(2)),
                    "sendData".equals(call.group(1)) ? "<en-note><div>file</div></en-note>" : null);
            note.mEditTextContent.getBridge().scriptDone();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, resources(guid));
        assertTrue(signedIn.sync());
        assertEquals("beach.txt", signedIn.serviceNote(guid).getResources().get(0).getAttributes().getFileName());
    }

    /** Select -> tap a downloaded file's row -> New note opens a note that holds the file, under its own name. */
    @Test
    public void aNoteMadeFromSelectedFilesHoldsThem() throws Exception {
        Activity library = libraryWithBeachDownloaded();
        assertTrue(shadowOf(library).clickMenuItem(R.id.library_main_select));
        listedRow(library, "beach.txt").performClick();
        View newNote = library.findViewById(R.id.new_note_with_material);
        assertTrue("New note is offered", newNote.isEnabled());
        newNote.performClick();

        Intent create = shadowOf(library).getNextStartedActivity();
        assertEquals("com.obnevio.action.CREATE_NEW_NOTE", create.getAction());
        CeNoteFragment note = (CeNoteFragment) newNoteShowingTheFile(create).get().getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        assertEquals("beach.txt", note.getAttachments().get(0).mFileName);
    }

    /** A picture or a video that is not downloaded yet opens its preview (a grid cell opens it), with nothing to show or play. */
    @Test
    public void aPictureOrVideoNotYetDownloadedOpensAnEmptyPreview() {
        List<Throwable> crashes = new ArrayList<>(); // what would end the app on a phone
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        for (String extension : new String[]{"gif", "mp4"}) {
            Material material = new Material();
            material.name = "party";
            material.extension = extension;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialPreviewActivity.class).putExtra("EXTRA_MATERIAL_INFO", material);
            Activity preview = Robolectric.buildActivity(MaterialPreviewActivity.class, intent).setup().get();
            assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_img).getVisibility());
            View play = preview.findViewById(R.id.preview_video_play);
            if (play.getVisibility() == View.VISIBLE) play.performClick(); // the video's
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), crashes);
    }

    /** beach.txt, uploaded from another device. */
    private Material beach;

    /** The library, listing beach.txt: uploaded from another device, downloaded here. */
    private Activity libraryWithBeachDownloaded() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.txt");
        Files.write(file.toPath(), "sand and sea".getBytes(StandardCharsets.UTF_8));
        beach = new Material(); // uploaded from another device: this phone has no row for it
        beach.name = "beach";
        beach.extension = "txt";
        beach.localFilePath = file.getPath();
        assertEquals(ImportResult.SUCCESS, MaterialUploadTest.upload(signedIn, beach));
        MaterialUploadTest.runLibrarySync();
        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        listedRow(library, "beach.txt").findViewById(R.id.material_item_download).performClick();
        for (int i = 0; i < 50 && !MaterialRepository.INSTANCE.getMaterial(beach.materialId).blockingFirst().get(0).hasLocalFile; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return library;
    }

    /** The new note that the library's intent opens, once it shows the file. */
    private ActivityController<NewNoteActivity> newNoteShowingTheFile(Intent create) throws Exception {
        ActivityController<NewNoteActivity> screen = Robolectric.buildActivity(NewNoteActivity.class, create).setup();
        CeNoteFragment note = (CeNoteFragment) screen.get().getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        for (int i = 0; i < 100 && note.mEditTextContent.getAttachmentCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, note.mEditTextContent.getAttachmentCount()); // the note shows the file
        return screen;
    }

    /** How many rows of resources the note has. */
    private long resources(String guid) throws Exception {
        return android.database.DatabaseUtils.longForQuery(signedIn.account.getDatabase().getReadableDatabase(),
                "SELECT COUNT(*) FROM resources WHERE note_guid=?", new String[]{guid});
    }

    /** The library list's row of that file name, once listed (null if it never is). */
    private static View listedRow(Activity library, String fileName) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView list = library.findViewById(R.id.library_file_list);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.material_item_file_name);
                if (name != null && fileName.contentEquals(name.getText())) return list.getChildAt(c);
            }
        }
        return null;
    }
}
