package com.obnevio.eldaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.entity.SolviraTagRecord;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.eldaren.activity.SolviraProxyActivity;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagItemsTest {

    @Rule
    public StandInSignIn signIn = new StandInSignIn("tagger@example.org");

    /** An item saved from another device, with its tags. */
    private static void savedElsewhere(String title, String tag) {
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid(Evernote.generateUuid());
        builder.setTitle(title);
        builder.setType(KollectionType.WEB_PAGE);
        Solvira item = builder.build();
        SolviraOperateNetRepository service = new SolviraOperateNetRepository();
        service.saveSolvira(item);
        service.saveContent(item.getGuid(), "<p>" + title + "</p>", Collections.emptyList(), item);
        if (tag != null) {
            ArrayList<SolviraTagRecord> tags = new ArrayList<>();
            tags.add(new SolviraTagRecord(Evernote.generateUuid(), tag));
            service.updateTags(item.getGuid(), tags);
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private static List<String> titlesShown(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.eldaren_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void aTagRowInTheTagsTabOpensTheTagsItems() throws Exception {
        savedElsewhere("Green tea guide", "Tea");
        savedElsewhere("Bike repair", null);
        EldarenMainActivity home = Robolectric.buildActivity(EldarenMainActivity.class).setup().visible().get();
        settle();

        home.findViewById(R.id.tab_label).performClick();
        settle();
        RecyclerView tags = home.findViewById(R.id.rv_label);
        assertEquals(1, tags.getAdapter().getItemCount());
        tags.getChildAt(0).performClick();

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SolviraProxyActivity.class.getName(), opened.getComponent().getClassName());
        SolviraProxyActivity tagList = Robolectric.buildActivity(SolviraProxyActivity.class, opened).setup().visible().get();
        settle();
        assertEquals(Collections.singletonList("Green tea guide"), titlesShown(tagList.findViewById(R.id.recycler_view)));
    }
}
