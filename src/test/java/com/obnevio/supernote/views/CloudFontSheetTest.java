/*
 * Tests the cloud font bottom sheet. The first test runs MaterialSyncService's cloud-font sync
 * directly, shows CloudFontBottomDialog in a fresh activity, polls until its child fragment lists
 * the fonts, taps the first and polls MaterialManager until the font has a file whose bytes match
 * the test resource. The second test checks that the sheet is not restored after the activity is
 * re-created. Both rely on idle(), which lets background work post its results before the main
 * looper drains.
 */
package com.obnevio.supernote.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.client.StandInSignIn;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.eldaren.R;
import com.obnevio.material.vip.common.sync.MaterialSyncService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import material.store.MaterialManager;
import materialtype.GroupType;

/** The super note's Fonts sheet, after the cloud font sync that the editor starts for a font the store lacks. */
@RunWith(RobolectricTestRunner.class)
public class CloudFontSheetTest {

    @Rule
    public final StandInSignIn ann = new StandInSignIn("ann@mail.test");

    /** The sheet lists the service's font, and a tap downloads its file to where the editor looks for it. */
    @Test
    public void theSheetListsTheServiceFontAndATapDownloadsIt() throws Exception {
        Intent work = new Intent().putExtra("material_group_type", GroupType.CLOUD_FONT.getType()); // as startSync queues it
        // ReflectionHelpers invokes onHandleWork by name, so the sync runs here on the test
        // thread.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(MaterialSyncService.class).create().get(),
                "onHandleWork", ClassParameter.from(Intent.class, work));
        EvernoteFragmentActivity screen = Robolectric.buildActivity(EvernoteFragmentActivity.class).setup().get();
        CloudFontBottomDialog sheet = new CloudFontBottomDialog(screen, null);
        sheet.show(screen.getSupportFragmentManager(), "cloud_font_dialog_fragment"); // as FontStyleView shows it
        RecyclerView list = null;
        // Up to 100 rounds of roughly 20 ms. The child fragment, its view and the adapter's items
        // only appear after the sheet attaches and loads, so each round looks the list up again.
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            idle();
            // The first child fragment is taken as the one holding the font list.
            Fragment all = sheet.getChildFragmentManager().getFragments().isEmpty() ? null : sheet.getChildFragmentManager().getFragments().get(0);
            list = all == null || all.getView() == null ? null : all.getView().findViewById(R.id.cloud_font_list_view);
        }
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        String path = "";
        // Up to 500 rounds, about 10 s. An empty path counts as not yet downloaded, so the loop
        // stops at the first non-empty one.
        for (int i = 0; i < 500 && path.isEmpty(); i++) {
            idle();
            path = MaterialManager.INSTANCE.getMaterialFilePath(
                    MaterialManager.INSTANCE.getMaterialByCode(GroupType.CLOUD_FONT, "arvo-regular"), Evernote.getAppContext());
        }
        // The latest toast goes into the message so that a failure shows what the download last
        // reported.
        assertNotEquals("the font is downloaded (last toast: " + ShadowToast.getTextOfLatestToast() + ")", "", path);
        // The font file as served, read from the test resources; the downloaded file must match it
        // byte for byte.
        byte[] served = getClass().getResourceAsStream("/standin/official-materials/Arvo-Regular.ttf").readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
    }

    /** The sheet open over a screen that is re-created (a rotation, a restored process): the screen comes back, without the sheet. */
    @Test
    public void theSheetOverARecreatedScreenCloses() throws Exception {
        ActivityController<EvernoteFragmentActivity> screen = Robolectric.buildActivity(EvernoteFragmentActivity.class).setup();
        new CloudFontBottomDialog(screen.get(), null).show(screen.get().getSupportFragmentManager(), "cloud_font_dialog_fragment");
        idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("cloud_font_dialog_fragment"));
        // recreate tears the activity down and builds a new one, so the lookup below queries the
        // new activity's fragment manager.
        screen.recreate();
        idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("cloud_font_dialog_fragment"));
    }

    /**
     * The sleep comes first so background threads can post their results, then idle runs what they
     * posted.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
