/*
 * An end-to-end Robolectric test of the collection square across two accounts. The first account
 * saves a quick note and its content through the network repositories, creates a room and
 * publishes the note into it. The second account then becomes active and opens
 * CollectionSquareActivity. The test checks the find tab, follows the room on the rooms tab, and
 * polls the follow tab until the note shows. The helpers walk the view tree to collect the visible
 * texts for an id, to find the first visible view with an id, and to locate a
 * SquareFeedsFragment's page by its square type through nested fragment managers.
 */
package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInAccounts;
import com.evernote.client.StandInSignIn;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import eldaren.model.SquareType;
import com.obnevio.eldaren.activity.CollectionSquareActivity;
import com.obnevio.eldaren.bean.ResponseJson;
import com.obnevio.eldaren.repository.network.body.RoomListResponse;
import com.obnevio.eldaren.repository.SolviraRoomRepository;
import com.obnevio.eldaren.repository.network.CollectorOperateRepository;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.eldaren.repository.network.body.PublishCollectionItemBatchRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

@RunWith(RobolectricTestRunner.class)
public class SquareTest {

    /**
     * The rule's server is used again later to sign in the second account on the same service.
     */
    @Rule
    public StandInSignIn signIn = new StandInSignIn("brewer@example.org");

    /**
     * Each call runs 10 rounds of 200 ms of looper time and 50 ms of real sleep, which is 2 s
     * simulated and at least 0.5 s real, so network calls can finish and post back.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** The texts of the shown views with that id, in every page the pagers have laid out. */
    private static List<String> shown(View view, int id) {
        // The walk is depth-first in child order, so the list follows the order of the view tree.
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE ends the walk for its whole subtree, so pages that have been
        // laid out but hidden add nothing.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view.getId() == id && view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(shown(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    /**
     * Searches pre-order and returns the first match, or null if there is none. Only the matching
     * view itself must be VISIBLE, because a hidden parent does not stop the descent.
     */
    private static View first(View view, int id) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view of the square's page (a feed of that type) as its tab shows it. */
    private static View page(androidx.fragment.app.FragmentManager fm, SquareType type) {
        // The managers are searched depth-first, and an added fragment's child manager is searched
        // before the fragments that follow it. The result is null when no page of that type
        // exists.
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            // The type is taken from the "extra_square_type" argument and compared by identity.
            if (f instanceof SquareFeedsFragment && f.getArguments().getSerializable("extra_square_type") == type) return f.getView();
            View inner = f.isAdded() ? page(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void aPublishedQuickNoteIsSeenOnTheSquareAndItsRoomFollowedByAnotherUser() throws Exception {
        // The device is online (the square's lists read the network only then).
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The VALIDATED capability set on the active network is what makes the device count as
        // online here.
        android.net.NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);

        // The first user's quick note reaches the service, and they publish it in a room of theirs.
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        // A fresh guid is used for each run, so the note cannot collide with an earlier one.
        builder.setGuid(Evernote.generateUuid());
        builder.setType(KollectionType.SHORTHAND);
        Solvira note = builder.build();
        SolviraOperateNetRepository items = new SolviraOperateNetRepository();
        items.saveSolvira(note);
        items.saveContent(note.getGuid(), "<p>Steep green tea two minutes.</p>", new ArrayList<>(), note);
        SolviraRoomRepository rooms = new SolviraRoomRepository();
        // runBlocking on the IO dispatcher calls the repository's suspend functions from Java; the
        // lambda passes its continuation c as the last argument.
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, c) -> rooms.createRoom("Tea notes", "", "All about tea", new ArrayList<>(), c));
        ResponseJson<RoomListResponse> mine = BuildersKt.runBlocking(Dispatchers.getIO(), (scope, c) -> rooms.fetchMineRoom(c));
        // The first room in the account's own list is taken as the room created above.
        String room = mine.getData().getCollectionInfos().get(0).getCollectionGuid();
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, c) -> new CollectorOperateRepository().publishItemBatch(
                new PublishCollectionItemBatchRequest(room, Collections.singletonList(note.getGuid()), false, false), c));

        // Another user opens the square: the find tab shows the note's text and its room.
        ServiceLocator.accountManager().setActiveAccount(StandInAccounts.signIn(signIn.server, "sipper@example.org", "secret"));
        CollectionSquareActivity square = Robolectric.buildActivity(CollectionSquareActivity.class).setup().visible().get();
        settle();
        View screen = square.getWindow().getDecorView();
        // singletonList requires exactly one visible match across all the pages that are laid out,
        // not just at least one.
        assertEquals(Collections.singletonList("Steep green tea two minutes."), shown(screen, R.id.tv_quick_text));
        // The room's name appears with the "From " prefix.
        assertEquals(Collections.singletonList("From Tea notes"), shown(screen, R.id.tv_square_from));

        // In the rooms tab they follow the room; the follow tab then shows its note.
        ViewPager tabs = square.findViewById(R.id.view_pager);
        // Tab index 2 is the page that SquareType.SQUARE_SHOP identifies, the rooms list.
        tabs.setCurrentItem(2);
        settle();
        androidx.fragment.app.FragmentManager fm = square.getSupportFragmentManager();
        assertEquals(Collections.singletonList("Tea notes"), shown(page(fm, SquareType.SQUARE_SHOP), R.id.tv_square_content));
        // Only one room is listed, so the first visible subscribe icon belongs to "Tea notes".
        first(page(fm, SquareType.SQUARE_SHOP), R.id.iv_subscribe).performClick();
        settle();
        tabs.setCurrentItem(0);
        // This loop runs up to 8 more settle rounds, about 16 s of looper time and at least 4 s
        // real, and stops once the follow page shows any quick text.
        for (int i = 0; i < 8 && shown(page(fm, SquareType.SQUARE_FOLLOW), R.id.tv_quick_text).isEmpty(); i++) {
            settle(); // the follow and the follow tab's fetch go over the network: a loaded machine takes longer
        }
        assertEquals(Collections.singletonList("Steep green tea two minutes."), shown(page(fm, SquareType.SQUARE_FOLLOW), R.id.tv_quick_text));
    }
}
