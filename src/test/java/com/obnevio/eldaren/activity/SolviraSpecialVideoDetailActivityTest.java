/*
 * Saves a video item marked with the BILIBILI source type, routes it to its detail screen through
 * the app's launcher, and checks that screen's tab layout. The launch intent is taken from a bare
 * AppCompatActivity's record of started activities and fed to a newly built detail activity, so
 * routing and the screen are checked in one pass. Tabs appear only after the item's meta arrives,
 * which is why the test polls.
 */
package com.obnevio.eldaren.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.entity.SourcePlatform;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.StandInSignIn;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.eldaren.util.SolviraLauncherKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SolviraSpecialVideoDetailActivityTest {

    /**
     * Each test runs with the account this rule is given.
     */
    @Rule
    public StandInSignIn signIn = new StandInSignIn("viewer@example.org");

    /** A video saved from a point site (as the clipper marks it) opens its own screen, with its tabs named. */
    @Test
    public void aPointSiteVideoOpensWithItsTabs() throws Exception {
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid("g-video");
        builder.setTitle("Cat video");
        builder.setType(KollectionType.VIDEO);
        // The page URL is set through setIpProvinces.
        builder.setIpProvinces("https://www.bilibili.com/video/BV1cat");
        Solvira video = builder.build();
        // The source type is set on the built item's attributes, as the clipper marks it, before
        // the item is saved and routed.
        video.getAttributes().setSourceType(SourcePlatform.BILIBILI);
        new SolviraOperateNetRepository().saveSolvira(video);

        AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SolviraLauncherKt.routeToDetail(list, video, null, null);
        // The detail activity is built from the intent that routeToDetail recorded, so it gets
        // whatever extras the launcher put there.
        SolviraSpecialVideoDetailActivity screen = Robolectric.buildActivity(SolviraSpecialVideoDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Up to 100 rounds, each 30 ms real time and 200 ms looper time, ending once any tab
        // exists.
        for (int i = 0; i < 100 && tabs.getTabCount() == 0; i++) {
            Thread.sleep(30); // the item's meta comes from the service
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Exactly one tab, named below.
        assertEquals(1, tabs.getTabCount()); // the video tab only where video download is offered
        TextView name = tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_name);
        assertEquals(screen.getString(R.string.origin_web_page_title), name.getText().toString());
    }
}
