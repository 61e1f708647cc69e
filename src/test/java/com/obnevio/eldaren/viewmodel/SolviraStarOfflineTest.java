/*
 * Checks that a starred quick note stored locally reaches the star tab with no network. The test
 * signs in an account, inserts the note off the main thread, reports no active network, and asks
 * SolviraViewModel to load the star list under the quick-note filter. The result is posted
 * asynchronously to moreResultLive, so the test polls it while draining the main looper, then
 * expects searchResultLive to stay unset.
 */
package com.obnevio.eldaren.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.UserAccountInfo;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.bean.ScreenResultBean;
import com.obnevio.eldaren.bean.SolviraSearchResult;
import com.obnevio.eldaren.repository.db.SolviraRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Executors;

import eldaren.model.ShowFrom;
import solvira.SolviraType;

@RunWith(RobolectricTestRunner.class)
public class SolviraStarOfflineTest {

    @Test
    public void aStarredQuickNoteReachesTheStarTabOfflineUnderTheQuickNoteFilter() throws Exception {
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        // The account has to be active before the insert, since the repository works on the
        // signed-in account's data.
        ServiceLocator.accountManager().setActiveAccount(UserAccountInfo.newAccount(7));
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid("g-star");
        builder.setType(KollectionType.SHORTHAND);
        Solvira note = builder.build();
        // The star flag is set after build and before the insert, so the stored row is already
        // starred.
        note.setStar(true);
        // The insert runs on its own thread and get() blocks until it ends, because Room refuses
        // queries on the main thread the test runs on.
        Executors.newSingleThreadExecutor().submit(() -> SolviraRepository.Companion.getInstance().insert(note)).get();

        // No network: the list loads from the local store, as the star tab does (it observes moreResultLive).
        ConnectivityManager cm = (ConnectivityManager) Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the ConnectivityManager report no connection to any code
        // that asks it.
        shadowOf(cm).setActiveNetworkInfo(null);
        SolviraViewModel model = new SolviraViewModel();
        model.setFilterType(SolviraType.SHORTHAND_TYPE);
        ScreenResultBean star = new ScreenResultBean();
        star.setShowFrom(ShowFrom.FROM_STAR);
        model.loadKollections(Robolectric.buildActivity(AppCompatActivity.class).get(), false, star, null,
                new com.obnevio.eldaren.bean.Paging());

        // Up to 100 rounds of a 20 ms sleep plus 100 ms of main looper time give the background
        // read room to post; the loop ends as soon as a value appears.
        for (int i = 0; i < 100 && model.getMoreResultLive().getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        SolviraSearchResult result = model.getMoreResultLive().getValue();
        assertNotNull(result);
        // The note, being starred and a quick note, passes both the star source and the type
        // filter.
        assertEquals("g-star", result.getItems().get(0).getGuid());
        // Only moreResultLive gets the local result; searchResultLive is left untouched.
        assertNull(model.getSearchResultLive().getValue());
    }
}
