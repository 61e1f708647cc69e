/*
 * Follows a text file from the home screen's create-file action through to the service. The test
 * writes a small UTF-8 file, marks the main guide as seen, opens the home activity, and runs the
 * action on the main fragment. It grants the storage permission the action asks for and answers
 * the picker intent with the file's URI. It then polls the service list, and the first item's
 * meta, until resource files appear. Exactly one item must exist, titled with the file's name, and
 * its single resource must download back to the same bytes.
 */
package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.eldaren.bean.ResponseJson;
import com.obnevio.eldaren.util.EldarenUtil;
import com.obnevio.utils.PrefUtil;
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.eldaren.repository.network.body.GetSolviraMetaResponse;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.entity.SolviraRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

@RunWith(RobolectricTestRunner.class)
public class FileFromHomeTest {

    @Rule
    public StandInSignIn signIn = new StandInSignIn("filer@example.org");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTextFilePickedAfterTheStorageGrantReachesTheService() throws Exception {
        // TemporaryFolder removes the file after the test, and the file's name is the title the
        // item is expected to get.
        File picked = folder.newFile("shopping.txt");
        // The exact 16 bytes are kept to compare with the download at the end.
        byte[] text = "Milk, eggs, tea\n".getBytes(StandardCharsets.UTF_8);
        Files.write(picked.toPath(), text);
        // The main guide, once seen, opens no screen over the picker when the user's info comes in.
        PrefUtil.putBoolean(RuntimeEnvironment.getApplication(), EldarenUtil.INSTANCE.accountScopedKey("main_guide_v2"), true);
        EldarenMainActivity home = Robolectric.buildActivity(EldarenMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The home fragment sits in fragment_container, and handleAction is called on it directly,
        // as the widget path would call it.
        EldarenMainFragment main = (EldarenMainFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // File, as the home screen's widget action runs it: storage is asked for first; the grant opens the picker.
        main.handleAction("com.widget.CREATE_LOCAL_FILE_NOTE");
        // The action must have requested a permission, or the test stops here.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertNotNull(asked);
        // The permissions are granted in the shadow application first, so later permission checks
        // see them as granted. Then the callback the system would send is delivered.
        shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
        // The array holds one PERMISSION_GRANTED entry per requested permission, so its length
        // matches the permission array handed to the callback.
        int[] granted = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
        // The next activity started for result has to be the content picker.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        // The reply reuses the picker's own intent, so the request code matches, and carries a
        // file URI as the picked data.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The sync creates the item, then saves its content with the file: wait for both.
        List<Solvira> listed = PictureFromHomeTest.listedOnTheService();
        // files stays empty until the meta reports resource files. The loop runs at most 100
        // rounds, each with 200 ms of looper time and a 50 ms sleep.
        List<SolviraRes> files = Collections.emptyList();
        for (int i = 0; i < 100 && files.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            listed = PictureFromHomeTest.listedOnTheService();
            // With no item listed yet there is no guid to ask about, so the loop just polls again.
            if (listed.isEmpty()) continue;
            String guid = listed.get(0).getGuid();
            // runBlocking on the IO dispatcher waits for the suspend meta call for the first
            // listed item's guid.
            ResponseJson<GetSolviraMetaResponse> meta = BuildersKt.runBlocking(Dispatchers.getIO(),
                    (scope, c) -> new SolviraOperateNetRepository().getCollectionMeta(guid, 0L, c));
            List<SolviraRes> saved = meta.getData().getItem().getResourceFiles();
            // A null list means the content is not saved yet, so files keeps its empty value and
            // the loop goes on.
            if (saved != null) files = saved;
        }
        // Requiring exactly one item and one file means a duplicate upload would fail the test.
        assertEquals(1, listed.size());
        assertEquals("shopping.txt", listed.get(0).getTitle());
        assertEquals(1, files.size());
        SolviraRes file = files.get(0);
        // The download URL is built from the resource's hash and length, and the fetched bytes
        // must equal the bytes written.
        assertArrayEquals(text, EldarenFileServiceRepository.Companion.downloadResource(
                EldarenFileServiceRepository.buildDownloadUrl(file.getHash(), file.getLength())));
    }
}
