package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInSignIn;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.eldaren.bean.Paging;
import com.obnevio.eldaren.bean.ResponseJson;
import com.obnevio.eldaren.bean.SolviraSearchResult;
import com.obnevio.eldaren.repository.SolviraListRepository;
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListRequest;
import com.obnevio.eldaren.repository.network.body.Sorting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import solvira.CollectionFilter;
import solvira.SolviraType;
import solvira.SortOrder;
import solvira.SortType;

@RunWith(RobolectricTestRunner.class)
public class PictureFromHomeTest {

    @Rule
    public StandInSignIn signIn = new StandInSignIn("painter@example.org");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static List<Solvira> listedOnTheService() throws InterruptedException {
        GetCollectionItemListRequest request = new GetCollectionItemListRequest(SolviraType.ALL, new ArrayList<>(),
                Collections.singletonList(new Sorting(SortType.CREATE_TYPE, SortOrder.DESC)), CollectionFilter.NONE, "",
                null, new Paging(1, 20, 0), false);
        ResponseJson<SolviraSearchResult> page = BuildersKt.runBlocking(Dispatchers.getIO(),
                (scope, c) -> new SolviraListRepository().getSolviraList(request, c));
        return page.getData().getItems();
    }

    /** Lets the app's background saves and uploads run until the service lists an item. */
    static List<Solvira> onceTheServiceListsOne() throws InterruptedException {
        List<Solvira> listed = listedOnTheService();
        for (int i = 0; i < 100 && listed.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            listed = listedOnTheService();
        }
        return listed;
    }

    @Test
    public void aPicturePickedFromTheAlbumIsSavedWithItsDescriptionAndTypedTag() throws Exception {
        File picture = folder.newFile("beach.png");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0x3366CC);
        ImageIO.write(image, "png", picture);
        EldarenMainActivity home = Robolectric.buildActivity(EldarenMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EldarenMainFragment main = (EldarenMainFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // Picture, as the widget action runs it (a while after the last tap: a tap within 0.5 s of another is dropped):
        // the album opens and returns the picked picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        main.handleAction("com.widget.CREATE_IMG_NOTE");
        ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
        AlbumFile picked = new AlbumFile();
        picked.setFilePath(picture.getPath());
        picked.setMimeType("image/png");
        ArrayList<AlbumFile> checked = new ArrayList<>(Collections.singletonList(picked));
        shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checked));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog save = ShadowDialog.getLatestDialog();
        save.<android.widget.EditText>findViewById(R.id.edit_desc).setText("Low tide");
        EditText tag = save.findViewById(R.id.et_input_tag);
        tag.setText("Shells");
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        save.findViewById(R.id.tv_confirm).performClick();
        List<Solvira> listed = onceTheServiceListsOne();
        assertFalse(save.isShowing());
        assertEquals(1, listed.size());
        assertEquals(KollectionType.IMAGE, listed.get(0).getType());
        assertEquals("beach.png", listed.get(0).getTitle());
        assertEquals("Low tide", listed.get(0).getItemDesc());
        assertEquals("Shells", listed.get(0).getTags().get(0).getFullName());
    }
}
