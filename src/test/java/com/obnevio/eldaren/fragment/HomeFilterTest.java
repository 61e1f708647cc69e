/*
 * Tests the drawer's type filter on the home list. Two items of different types are saved through
 * the network repository, and the home screen must show both. The intent the home menu starts then
 * builds the drawer activity, where the second type row is tapped and finish is pressed. After
 * home is restarted and resumed, only the web page item may remain. The static helpers for saving
 * an item, reading visible titles and letting time pass are also used by PictureFromHomeTest.
 */
package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.eldaren.activity.SolviraMainDrawRightActivity;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFilterTest {

    @Rule
    public StandInSignIn signIn = new StandInSignIn("sorter@example.org");

    /** An item saved from another device: its meta and its content. */
    static Solvira savedElsewhere(String title, KollectionType type) {
        // A random UUID guid keeps items from separate calls and tests apart.
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid(java.util.UUID.randomUUID().toString());
        builder.setTitle(title);
        builder.setType(type);
        Solvira item = builder.build();
        SolviraOperateNetRepository service = new SolviraOperateNetRepository();
        // The meta is saved first and then the content under the same guid, with a paragraph body
        // holding the title and no resources.
        service.saveSolvira(item);
        service.saveContent(item.getGuid(), "<p>" + title + "</p>", Collections.emptyList(), item);
        return item;
    }

    static List<String> titlesShown(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only rows attached to the RecyclerView are counted, so items scrolled out of view are
        // missing, and children without a title view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.eldaren_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    static void settle() throws InterruptedException {
        // Always ten rounds, about 2 s of looper time and 0.5 s of real time, with no condition to
        // stop early.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    @Test
    public void theDrawersTypeRowFiltersTheHomeList() throws Exception {
        savedElsewhere("Tea article", KollectionType.WEB_PAGE);
        savedElsewhere("Receipt.pdf", KollectionType.FILE);
        // visible() attaches the window so the list lays out its child rows for titlesShown to
        // read.
        ActivityController<EldarenMainActivity> home = Robolectric.buildActivity(EldarenMainActivity.class).setup().visible();
        settle();
        RecyclerView list = home.get().findViewById(R.id.recycler_view);
        assertEquals(2, titlesShown(list).size());

        home.get().findViewById(R.id.iv_home_menu).performClick();
        Intent drawerIntent = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped while the drawer runs, as it would be when another activity
        // covers it.
        home.pause().stop();
        // The drawer is built from the exact intent the menu click started, so it carries whatever
        // the home screen put in it.
        ActivityController<SolviraMainDrawRightActivity> drawer = Robolectric.buildActivity(SolviraMainDrawRightActivity.class, drawerIntent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView types = drawer.get().findViewById(R.id.rv_screen_content);
        types.getChildAt(1).performClick(); // Web page
        drawer.get().findViewById(R.id.tv_finish).performClick();
        drawer.pause().stop().destroy();
        // Home returns through restart and then resume, and the same list view is read again
        // afterwards.
        home.restart().resume();
        settle();

        assertEquals(Collections.singletonList("Tea article"), titlesShown(list));
    }
}
