/*
 * Exercises picking a picture from the album on the home screen and the save dialog that follows.
 * Shared helpers run the widget image action and answer the album request with a PNG from a
 * temporary folder. Other helpers fill in the description and a tag, and poll the service list
 * until an item appears; listedOnTheService is also used by FileFromHomeTest. The tests check the
 * saved item's fields, the tag field's no-match text, and that both tag lists take space when six
 * tags exist. The last test checks that a saved picture's colour card shows visible swatches once
 * its upload ends and its screen has loaded.
 */
package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.entity.SolviraTagRecord;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInSignIn;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.eldaren.activity.PictureNoteActivity;
import com.obnevio.eldaren.bean.Paging;
import com.obnevio.eldaren.bean.ResponseJson;
import com.obnevio.eldaren.bean.SolviraSearchResult;
import com.obnevio.eldaren.repository.SolviraListRepository;
import com.obnevio.eldaren.repository.db.SolviraRepository;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
        // Asks for page 1 with 20 items of all types, newest created first, with no filter and
        // empty search text.
        GetCollectionItemListRequest request = new GetCollectionItemListRequest(SolviraType.ALL, new ArrayList<>(),
                Collections.singletonList(new Sorting(SortType.CREATE_TYPE, SortOrder.DESC)), CollectionFilter.NONE, "",
                null, new Paging(1, 20, 0), false);
        // runBlocking on the IO dispatcher waits for the suspend list call and returns its result
        // to the calling thread.
        ResponseJson<SolviraSearchResult> page = BuildersKt.runBlocking(Dispatchers.getIO(),
                (scope, c) -> new SolviraListRepository().getSolviraList(request, c));
        return page.getData().getItems();
    }

    /** Lets the app's background saves and uploads run until the service lists an item. */
    static List<Solvira> onceTheServiceListsOne() throws InterruptedException {
        // A list that is non-empty on the first call returns at once. Otherwise up to 100 rounds
        // pass, each with 200 ms of looper time and a 50 ms sleep.
        List<Solvira> listed = listedOnTheService();
        for (int i = 0; i < 100 && listed.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            listed = listedOnTheService();
        }
        return listed;
    }

    /** Picture, as the widget action runs it: the album returns the picture, and its save dialog opens. */
    static Dialog pickFromTheAlbum(EldarenMainActivity home, File picture) {
        shadowOf(Looper.getMainLooper()).idle();
        EldarenMainFragment main = (EldarenMainFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A while after the last tap (a tap within 0.5 s of another is dropped, by a time kept over tests while the
        // clock starts again), the album opens and returns the picked picture.
        while (feature.KollectorFeatures.isOperationBlocked()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The while above may not run at all, and this extra minute passes either way before the
        // action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        main.handleAction("com.widget.CREATE_IMG_NOTE");
        // The action starts the album for a result. The reply below reuses this intent so that its
        // request code matches.
        ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
        // Only the path and the MIME type are set on the picked entry.
        AlbumFile picked = new AlbumFile();
        picked.setFilePath(picture.getPath());
        picked.setMimeType("image/png");
        // putParcelableArrayListExtra needs an ArrayList, so the single-item list is copied into
        // one.
        ArrayList<AlbumFile> checked = new ArrayList<>(Collections.singletonList(picked));
        shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checked));
        shadowOf(Looper.getMainLooper()).idle();

        // Whatever dialog was shown last is taken to be the save dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** The save dialog saves the picked picture as "Low tide" tagged "Shells". */
    static Dialog saveFromTheAlbum(EldarenMainActivity home, File picture) {
        Dialog save = pickFromTheAlbum(home, picture);
        save.<android.widget.EditText>findViewById(R.id.edit_desc).setText("Low tide");
        EditText tag = save.findViewById(R.id.et_input_tag);
        tag.setText("Shells");
        // The Done editor action enters the typed text as a tag, as the keyboard's Done key would,
        // before confirm is pressed.
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        save.findViewById(R.id.tv_confirm).performClick();
        return save;
    }

    @Test
    public void aPicturePickedFromTheAlbumIsSavedWithItsDescriptionAndTypedTag() throws Exception {
        File picture = folder.newFile("beach.png");
        // A 40 by 30 RGB image with one pixel set gives a real, decodable PNG file.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0x3366CC);
        ImageIO.write(image, "png", picture);
        EldarenMainActivity home = Robolectric.buildActivity(EldarenMainActivity.class).setup().get();
        Dialog save = saveFromTheAlbum(home, picture);
        List<Solvira> listed = onceTheServiceListsOne();
        // The dialog must have closed by the time the service lists the item.
        assertFalse(save.isShowing());
        assertEquals(1, listed.size());
        assertEquals(KollectionType.IMAGE, listed.get(0).getType());
        // The title comes from the file's name, while the typed text becomes the description.
        assertEquals("beach.png", listed.get(0).getTitle());
        assertEquals("Low tide", listed.get(0).getItemDesc());
        // The test expects the entered tag to be first in the item's tags.
        assertEquals("Shells", listed.get(0).getTags().get(0).getFullName());
    }

    @Test
    public void aTagTypedAndEnteredLeavesNoNoMatchingTagBehind() throws Exception {
        File picture = folder.newFile("shell.png");
        // A blank 20 by 20 PNG is enough here, since only the tag field is tested.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        Dialog save = pickFromTheAlbum(Robolectric.buildActivity(EldarenMainActivity.class).setup().get(), picture);
        EditText tag = save.findViewById(R.id.et_input_tag);
        tag.setText("Shells");
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE); // the field empties
        HomeFilterTest.settle();
        // isShown is false if the view or any ancestor is hidden, so the no-match text has to be
        // hidden after the tag is entered.
        assertFalse(save.findViewById(R.id.tv_empty_search_result).isShown());
    }

    @Test
    public void withManyRecentTagsMyTagsStillShows() throws Exception {
        Solvira tagged = HomeFilterTest.savedElsewhere("Rock pools", KollectionType.WEB_PAGE);
        ArrayList<SolviraTagRecord> tags = new ArrayList<>();
        // Six names, used as both arguments of each record, so the recent-tags list is expected to
        // hold six entries.
        for (String name : new String[]{"Sea", "Sand", "Crabs", "Tide", "Rocks", "Birds"}) tags.add(new SolviraTagRecord(name, name));
        // The tags go on the item saved elsewhere before the dialog opens and loads them.
        new SolviraOperateNetRepository().updateTags(tagged.getGuid(), tags);
        File picture = folder.newFile("pool.png");
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        Dialog save = pickFromTheAlbum(Robolectric.buildActivity(EldarenMainActivity.class).setup().get(), picture);
        HomeFilterTest.settle();
        assertEquals(6, save.<RecyclerView>findViewById(R.id.rv_recently_tags).getAdapter().getItemCount());
        // Both heights must be above zero, so neither view is squeezed to nothing by the other.
        assertTrue(save.findViewById(R.id.rv_recently_tags).getHeight() > 0);
        assertTrue(save.findViewById(R.id.nsv_my_tags).getHeight() > 0);
    }

    /**
     * getSolvira throws UninitializedPropertyAccessException until the screen has its item. That
     * exception is read as null, so the wait loop keeps polling instead of failing.
     */
    private static Solvira loaded(PictureNoteActivity screen) {
        try {
            return screen.getSolvira();
        } catch (kotlin.UninitializedPropertyAccessException notYet) {
            return null;
        }
    }

    @Test
    public void aSavedPicturesColoursShowOnItsColourCard() throws Exception {
        File picture = folder.newFile("stripes.png");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // Four colours in vertical stripes, where x / 10 picks the stripe: columns 0 to 9 get
        // stripes[0] and columns 30 to 39 get stripes[3].
        int[] stripes = {0x2E7D32, 0xFFC107, 0x2196F3, 0xE53935};
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, stripes[x / 10]);
        ImageIO.write(image, "png", picture);
        EldarenMainActivity home = Robolectric.buildActivity(EldarenMainActivity.class).setup().get();
        saveFromTheAlbum(home, picture);
        String guid = onceTheServiceListsOne().get(0).getGuid();
        // DAO calls run on one worker thread, and each submit(...).get() blocks for a single
        // answer.
        ExecutorService db = Executors.newSingleThreadExecutor();
        // Loops while isNewCollection is still true for the guid, for up to 100 rounds.
        for (int i = 0; i < 100 && db.submit(() -> SolviraRepository.Companion.getSolviraDao().isNewCollection(guid)).get(); i++) {
            Thread.sleep(50); // the upload ends
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Shutting the executor down stops its thread from outliving the test.
        db.shutdown();

        // Its row opens the picture's screen, whose colour button shows the card.
        RecyclerView list = home.findViewById(R.id.fragment_container).findViewById(R.id.recycler_view);
        // The wait stops once the list has at least one child row, for up to 50 rounds.
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) { // the list takes the stored row
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // The first row is taken to be the saved picture. Clicking it starts PictureNoteActivity,
        // and that started intent builds the screen below.
        list.getChildAt(0).performClick();
        PictureNoteActivity screen = Robolectric.buildActivity(PictureNoteActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits until the item is loaded and its highlights are set before the colour button is
        // pressed.
        for (int i = 0; i < 100 && (loaded(screen) == null || loaded(screen).getHighlights() == null); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        screen.findViewById(R.id.iv_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colours = screen.findViewById(R.id.colorCardView).findViewById(R.id.rv_colors);
        // At least three of the stripe colours must reach the card's list.
        assertTrue(colours.getAdapter().getItemCount() >= 3);
        View swatch = colours.getChildAt(0).findViewById(R.id.color);
        // isShown together with a non-zero size means the first swatch was laid out visibly, not
        // just bound.
        assertTrue(swatch.isShown() && swatch.getWidth() > 0 && swatch.getHeight() > 0);
    }
}
