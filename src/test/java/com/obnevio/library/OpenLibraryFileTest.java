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
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.library.bean.Material;
import com.obnevio.library.http.MaterialUploadTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import material.cache.MaterialRepository;
import model.ImportResult;
import sync.SyncState;

/**
 * A document in the library opens in an outside viewer when the user taps it (it was played as audio), after a
 * refresh too, and a file that only the service holds is downloaded by its download mark, then opens.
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
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.txt");
        Files.write(file.toPath(), "sand and sea".getBytes(StandardCharsets.UTF_8));
        Material material = new Material(); // uploaded from another device: this phone has no row for it
        material.name = "beach";
        material.extension = "txt";
        material.localFilePath = file.getPath();
        assertEquals(ImportResult.SUCCESS, MaterialUploadTest.upload(signedIn, material));
        MaterialUploadTest.runLibrarySync();

        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        listedRow(library, "beach.txt").findViewById(R.id.material_item_download).performClick();
        for (int i = 0; i < 50 && !MaterialRepository.INSTANCE.getMaterial(material.materialId).blockingFirst().get(0).hasLocalFile; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Material stored = MaterialRepository.INSTANCE.getMaterial(material.materialId).blockingFirst().get(0);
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
