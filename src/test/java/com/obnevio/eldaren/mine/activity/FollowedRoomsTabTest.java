/*
 * Runs the My collection screen against the service that the StandInSignIn rule's account is
 * signed in to. The first test has that account create a room, then switches the active account to
 * a second one that subscribes to it, and expects the Following tab's list to show the room's
 * title. The second test creates a room and checks that the Glide request for its card cover
 * carries the rule account's auth token as an "auth" header. Both poll the fragment's RecyclerView
 * because the lists are filled after a read on an IO thread.
 */
package com.obnevio.eldaren.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.StandInAccounts;
import com.evernote.client.StandInSignIn;
import com.evernote.util.ServiceLocator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.bean.ResponseJson;
import com.obnevio.eldaren.repository.SolviraRoomRepository;
import com.obnevio.eldaren.repository.network.body.RoomListResponse;
import com.obnevio.eldaren.repository.network.CollectorOperateRepository;
import com.obnevio.eldaren.repository.network.body.DealSubscribeCollectionRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

@RunWith(RobolectricTestRunner.class)
public class FollowedRoomsTabTest {

    @Rule
    public StandInSignIn signIn = new StandInSignIn("potter@example.org");

    @Test
    public void myCollectionsFollowingTabListsARoomTheUserFollows() throws Exception {
        // The first user makes a room; another user follows it.
        SolviraRoomRepository rooms = new SolviraRoomRepository();
        // runBlocking on the IO dispatcher lets Java call the suspending repository method,
        // passing the continuation as the lambda's second argument, and waits for the result.
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, c) -> rooms.createRoom("Clay pots", "", "Pots I like", new ArrayList<>(), c));
        ResponseJson<RoomListResponse> mine = BuildersKt.runBlocking(Dispatchers.getIO(), (scope, c) -> rooms.fetchMineRoom(c));
        // The creator has just this one room, so index 0 gives its guid.
        String room = mine.getData().getCollectionInfos().get(0).getCollectionGuid();
        // From here on the repositories act as the second account, so the subscription and the
        // screen belong to the follower, not the creator.
        ServiceLocator.accountManager().setActiveAccount(StandInAccounts.signIn(signIn.server, "gardener@example.org", "secret"));
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, c) -> new CollectorOperateRepository()
                .dealSubscribeCollection(new DealSubscribeCollectionRequest(room, true), c));

        // My collection, Following tab.
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().visible().get();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = null;
        // Up to 50 rounds, each advancing the looper clock by 200 ms and sleeping 50 ms of real
        // time, stopping once the list has a child; if it never fills, the assertion below fails
        // on a null or empty list.
        for (int i = 0; i < 50 && (list == null || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50); // the list is read on an IO thread
            // The fragment is looked up again each round because it and its view may only exist
            // after the tab switch has been processed.
            list = screen.getSupportFragmentManager().findFragmentByTag("Follow_Fragment").requireView().findViewById(R.id.recycler_view);
        }
        assertEquals("Clay pots", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void myRoomsCardAsksTheFileServiceForItsCoverWithTheUsersToken() throws Exception {
        SolviraRoomRepository rooms = new SolviraRoomRepository();
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, c) -> rooms.createRoom("Clay pots", "", "Pots I like", new ArrayList<>(), c));

        // My collection opens on its Mine tab: the header, the room's card, the add entry.
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().visible().get();
        RecyclerView list = null;
        // Waits for at least two rows, since the room's card sits at adapter position 1, behind
        // the header at 0.
        for (int i = 0; i < 50 && (list == null || list.getChildCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50); // the list is read on an IO thread
            list = screen.getSupportFragmentManager().findFragmentByTag("Mine_Fragment").requireView().findViewById(R.id.recycler_view);
        }
        ImageView cover = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_single);
        // A new target on the same ImageView returns the request Glide stored on that view when
        // the card loaded its cover.
        Object request = new DrawableImageViewTarget(cover).getRequest();
        // The request's private model field holds what the card passed to load, here a GlideUrl,
        // and is read by reflection.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        // The "auth" header must equal the token of the account the rule signed in.
        assertEquals(signIn.account.info().getAuthToken(), ((GlideUrl) model.get(request)).getHeaders().get("auth"));
    }
}
