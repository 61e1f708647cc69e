/*
 * Checks the library's add, list and delete path for one text file. addTextFile writes the file,
 * wraps its Uri in a share item and passes it to MaterialManager.saveMaterials, which reports each
 * stored material through a callback. The test then reads the active materials from
 * MaterialRepository, compares the single entry with the file, deletes it and expects an empty
 * list.
 */
package com.obnevio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SignedInAccount;
import com.evernote.util.ShareUriExtractor;
import com.obnevio.library.bean.Material;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import material.cache.MaterialRepository;

/** A file the user adds to the library is stored in the account's library_data, listed as active, and deleted from it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryMaterialTest {

    /**
     * The rule supplies the signed-in account that addTextFile saves the material under.
     */
    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    /** Adds a text file to the library as its "Add from files" does, and waits for the materials added. */
    static List<Material> addTextFile(AbstractAccount account, File file) throws Exception {
        // The content is written first so the stored resourceSize can later be checked against
        // file.length().
        Files.write(file.toPath(), "hello library".getBytes(StandardCharsets.UTF_8));
        ShareUriExtractor.ShareItem item = new ShareUriExtractor.ShareItem();
        item.uri = Uri.fromFile(file);
        item.mimeType = "text/plain";
        ArrayList<ShareUriExtractor.ShareItem> items = new ArrayList<>();
        items.add(item);
        List<Material> added = new ArrayList<>();
        // The callback gathers each reported material into added, which the loop below watches;
        // onRefresh is not needed here.
        MaterialManager.Companion.getInstance().saveMaterials(items, account, new MaterialAddedCallback() {
            @Override public void onMaterialAdded(Material material) { added.add(material); }
            @Override public void onRefresh() { }
        });
        // Polls up to 50 times, each a 100 ms sleep plus 100 ms of main looper time, and stops
        // once a material arrives; if none does, an empty list is returned.
        for (int i = 0; i < 50 && added.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return added;
    }

    @Test
    public void aFileAddedToTheLibraryIsListedAndDeleted() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "notes.txt");
        List<Material> added = addTextFile(signedIn.account, file);
        assertEquals(1, added.size());

        // blockingFirst waits for the first list the repository emits.
        List<Material> listed = MaterialRepository.INSTANCE.getActiveMaterials().blockingFirst();
        assertEquals(1, listed.size());
        // The listed name is the file name without its extension.
        assertEquals("notes", listed.get(0).name);
        assertEquals(file.length(), listed.get(0).resourceSize);

        // deleteMaterial emits the number of rows removed, 1 here, after which no active material
        // remains.
        assertEquals(1, (int) MaterialRepository.INSTANCE.deleteMaterial(listed.get(0)).blockingFirst());
        assertTrue(MaterialRepository.INSTANCE.getActiveMaterials().blockingFirst().isEmpty());
    }
}
