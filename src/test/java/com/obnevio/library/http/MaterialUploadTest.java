package com.obnevio.library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.client.StandInSignIn;
import com.obnevio.library.MaterialManager;
import com.obnevio.library.MaterialOperationCallback;
import com.obnevio.library.bean.LibrarySearchBean;
import com.obnevio.library.bean.Material;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import material.MaterialSearchPresenter;
import material.cache.MaterialRepository;
import model.ImportResult;

/**
 * A material uploaded as the library uploads it is held by the server: a search by part of its name finds it, and the
 * library's sync (as pull to refresh queues it) stores it, so the library lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialUploadTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void anUploadedMaterialIsFoundByItsName() throws Exception {
        File file = new File(Evernote.getAppContext().getCacheDir(), "beach.txt");
        Files.write(file.toPath(), "sand and sea".getBytes(StandardCharsets.UTF_8));
        Material material = new Material();
        material.name = "Beach notes";
        material.extension = "txt";
        material.localFilePath = file.getPath();
        assertEquals(ImportResult.SUCCESS, upload(signedIn, material));
        assertNotNull(material.materialId);

        LibrarySearchBean found = LibraryServiceProvider.INSTANCE.getService().getMaterialDetailSearch(signedIn.user.token,
                MaterialApi.Companion.getCurrentAccountType(), "test", "beach", "", 0f, 10).blockingFirst();
        assertEquals(material.materialId, found.getMaterials().get(0).getMaterialId());
        assertTrue(LibraryServiceProvider.INSTANCE.getService().getMaterialDetailSearch(signedIn.user.token,
                MaterialApi.Companion.getCurrentAccountType(), "test", "mountain", "", 0f, 10).blockingFirst().getMaterials().isEmpty());
        assertTrue(listed(material.materialId) == null);

        runLibrarySync();
        Material stored = listed(material.materialId);
        assertNotNull(stored);
        assertEquals("Beach notes", stored.name);
    }

    @Test
    public void aLibrarySearchOnAPhoneHearsTheServerResultsOnTheMainThread() throws Exception {
        File file = new File(Evernote.getAppContext().getCacheDir(), "shell.txt");
        Files.write(file.toPath(), "shells".getBytes(StandardCharsets.UTF_8));
        Material material = new Material();
        material.name = "Shell notes";
        material.extension = "txt";
        material.localFilePath = file.getPath();
        assertEquals(ImportResult.SUCCESS, upload(signedIn, material));

        Thread[] heardOn = new Thread[1];
        int[] found = new int[1];
        new MaterialSearchPresenter(materials -> {
            found[0] = materials.size();
            heardOn[0] = Thread.currentThread();
        }).search("shell");
        for (int i = 0; i < 100 && heardOn[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, found[0]); // the server's result, not the (empty) local library
        assertEquals(Looper.getMainLooper().getThread(), heardOn[0]);
    }

    /** Uploads the material as the library uploads a file added to it, and waits for the service's answer. */
    public static ImportResult upload(StandInSignIn signedIn, Material material) throws Exception {
        tiers.AccountLimits limits = new tiers.AccountLimits();
        limits.setResourceSizeMax(1 << 20);
        signedIn.account.info().setAccountLimits(limits); // as sign-in stores the user's limits
        LibraryServiceProvider.INSTANCE.clearService(); // as the library screen does for a new account
        ImportResult[] result = new ImportResult[1];
        MaterialManager.Companion.getInstance().uploadMaterial(material, false, false, new MaterialOperationCallback() {
            @Override
            public void onSuccess(ImportResult r) {
                result[0] = r;
            }

            @Override
            public void onFailure(ImportResult r, Throwable throwable) {
                result[0] = r;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result[0];
    }

    /** Runs the library's sync as pull to refresh queues it, and waits until it ends. */
    public static void runLibrarySync() throws Exception {
        LibrarySyncService.Companion.getSyncing().set(true); // claimed, as pull to refresh does before it queues the sync
        Robolectric.buildService(LibrarySyncService.class).create().get().onHandleWork(new Intent().putExtra("show_error_tips", false));
        for (int i = 0; i < 100 && LibrarySyncService.Companion.getSyncing().get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The material of that id in the library's list of active materials, or null. */
    private static Material listed(String materialId) {
        for (Material m : MaterialRepository.INSTANCE.getActiveMaterials().blockingFirst(new ArrayList<>())) {
            if (materialId.equals(m.materialId)) return m;
        }
        return null;
    }
}
