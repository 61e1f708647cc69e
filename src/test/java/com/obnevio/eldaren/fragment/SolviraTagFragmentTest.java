package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.room.entity.SolviraTag;
import com.evernote.client.SignedInAccount;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.repository.db.SolviraTagDbRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class SolviraTagFragmentTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void theTagTabShowsTheTagsStoredOnTheDeviceWhenItOpensOffline() throws Exception {
        SolviraTag travel = new SolviraTag(11L, 0L, 0L, "", "Travel", "TRAVEL", 0, 0, 0L, 0L, 0L, 0);
        Executors.newSingleThreadExecutor().submit(() -> // Room refuses the main thread
                SolviraTagDbRepository.Companion.getInstance().insertTags(Collections.singletonList(travel))).get();

        // The main screen's tag tab, offline: no tag sync brings anything.
        SolviraTagFragment tab = new SolviraTagFragment();
        EvernoteFragmentActivity host = Robolectric.buildActivity(EvernoteFragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tab).commitNow();
        RecyclerView.Adapter<?> tree = ((RecyclerView) tab.requireView().findViewById(R.id.rv_label)).getAdapter();
        for (int i = 0; i < 100 && tree.getItemCount() == 0; i++) {
            Thread.sleep(20); // the local read runs on an IO thread and posts back to the main looper
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, tree.getItemCount());
    }
}
