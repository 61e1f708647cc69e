/*
 * Checks that a skin confirmed in a room's skin dialog stays with the room. The test creates a
 * room through the repository and reads its guid back from the list of the user's rooms. It opens
 * the room screen and waits for the default skin, then opens the dialog, finds the dark blue
 * entry, selects it, confirms, and waits for the dialog to leave. A second screen for the same
 * guid must show that skin in both the room info and the skin view model, with the add-items label
 * in the skin's font colour. Every screen opened is kept so that the @After hook can tear it down.
 */
package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.SolviraRoomActivity;
import com.obnevio.eldaren.bean.ResponseJson;
import com.obnevio.eldaren.bean.SkinType;
import com.obnevio.eldaren.repository.CollectionsThroughTheServiceTest;
import com.obnevio.eldaren.repository.SolviraRoomRepository;
import com.obnevio.eldaren.repository.network.body.RoomListResponse;
import com.obnevio.eldaren.viewmodel.SolviraChangeSkinViewModel;
import com.obnevio.websocket.service.WebSocketService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A room's skin dialog after a sign-in on the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DressedSkinDialogFragmentTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("skin@example.org");

    /**
     * Controllers are held newest first, and closeRooms walks all of them, so each room screen a
     * test opens is torn down.
     */
    private final List<ActivityController<SolviraRoomActivity>> opened = new ArrayList<>();

    private SolviraRoomActivity openRoom(String room) {
        // Inserting at index 0 makes opened.get(0) the controller just built, which is the one
        // returned.
        opened.add(0, Robolectric.buildActivity(SolviraRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SolviraRoomActivity.class).putExtra("solviraGuid", room)).setup());
        return opened.get(0).get();
    }

    @After
    public void closeRooms() {
        // Each screen goes through pause, stop and destroy in that order, the order Android's
        // lifecycle takes.
        for (ActivityController<SolviraRoomActivity> c : opened) c.pause().stop().destroy();
        // Stops the WebSocketService for the application. The idle that follows lets its posted
        // work run before the next test.
        WebSocketService.Companion.stop(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition up to 100 times, with a 30 ms real sleep and 200 ms of looper time per
     * round, so both background work and main-thread callbacks get to run. The closing assert
     * fails the test if the condition never became true. A condition that turns true during the
     * third round ends the loop at i = 3.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The skin the room's page applies to its header. */
    private static SkinType headerSkin(SolviraRoomActivity page) {
        // With the activity as owner, ViewModelProvider returns the activity-scoped instance, so
        // this reads the skin state the page itself holds.
        SolviraChangeSkinViewModel skin = new ViewModelProvider(page).get(SolviraChangeSkinViewModel.class);
        // Skin info that is still null maps to null rather than a skin, so waitFor keeps polling
        // until the info arrives.
        return skin.getSkinInfo() == null ? null : skin.getSkinInfo().getSkinType();
    }

    @Test
    public void aThemeConfirmedInTheSkinDialogIsTheRoomsSkinWhenTheRoomOpensAgain() throws Exception {
        SolviraRoomRepository rooms = new SolviraRoomRepository();
        // await runs the repository's suspend call to completion, so the room exists before the
        // rooms are listed.
        CollectionsThroughTheServiceTest.<ResponseJson<Object>>await((scope, c) -> rooms.createRoom("Tea room", "", "All about tea", new ArrayList<>(), c));
        // The guid of the first listed room is taken to be the room just created.
        String room = CollectionsThroughTheServiceTest.<ResponseJson<RoomListResponse>>await((scope, c) -> rooms.fetchMineRoom(c))
                .getData().getCollectionInfos().get(0).getCollectionGuid();
        SolviraRoomActivity page = openRoom(room);
        // Waiting for the default skin as well as the room info means the dialog starts from the
        // default, and the later change to dark blue is seen as a change.
        waitFor(() -> page.getRoomViewModel().getRoomInfo() != null && headerSkin(page) == SkinType.DEFAULT_SKIN);

        // The room's skin, Dark blue, Confirm: the dialog closes once the skin is saved.
        page.findViewById(R.id.iv_dressed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up under the empty tag and cast to DressedSkinDialogFragment.
        DressedSkinDialogFragment dialog = (DressedSkinDialogFragment) page.getSupportFragmentManager().findFragmentByTag("");
        RecyclerView list = dialog.requireView().findViewById(R.id.rv_skin_list);
        // The cast below needs an adapter, which can be attached after the dialog's view exists.
        waitFor(() -> list.getAdapter() != null);
        DressedSkinDialogFragment.SkinAdapter skins = (DressedSkinDialogFragment.SkinAdapter) list.getAdapter();
        // Scans from position 0 for the first item whose skin is DEEP_BLUE_SKIN and skips items
        // with no skin. The scan has no bound, so the adapter must contain that skin.
        int darkBlue = 0;
        while (skins.getItem(darkBlue).getSkin() == null || skins.getItem(darkBlue).getSkin().getSkinType() != SkinType.DEEP_BLUE_SKIN) darkBlue++;
        // Scrolling and then idling lays out that row, so findViewHolderForAdapterPosition returns
        // a holder rather than null.
        list.scrollToPosition(darkBlue);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(darkBlue).itemView.performClick();
        dialog.requireView().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !dialog.isAdded());

        // The room opened again: its header takes the saved skin from the room's info.
        SolviraRoomActivity again = openRoom(room);
        waitFor(() -> again.getRoomViewModel().getRoomInfo() != null && headerSkin(again) == SkinType.DEEP_BLUE_SKIN);
        // Checks the room info itself, not only the view model, so the skin must come back with
        // the room's data.
        assertEquals(SkinType.DEEP_BLUE_SKIN, again.getRoomViewModel().getRoomInfo().getSkinType());
        // The header's "Add items" takes the skin's text colour, as its tabs do.
        assertEquals(new ViewModelProvider(again).get(SolviraChangeSkinViewModel.class).getSkinInfo().getFontColorInt(),
                ((TextView) again.findViewById(R.id.tv_add_collection)).getCurrentTextColor());
    }
}
