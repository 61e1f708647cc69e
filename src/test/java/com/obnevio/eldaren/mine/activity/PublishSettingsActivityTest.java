/*
 * Opens PublishSettingsActivity as the signed-in account and waits for its view model to load the
 * publish config. It then taps the comments row and checks that the bound commentPublish value
 * turns true and that the service afterwards returns commentPublish true for the config. The
 * static ClickUtils throttle is reset before the tap so that it is not dropped.
 */
package com.obnevio.eldaren.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.bean.ResponseJson;
import com.obnevio.eldaren.http.EldarenApiManager;
import com.obnevio.eldaren.mine.bean.PublishConfigInfo;
import com.obnevio.eldaren.mine.viewmodel.PublishSettingsViewModel;
import com.obnevio.utils.ClickUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import collector.api.CollectorApi;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

@RunWith(RobolectricTestRunner.class)
public class PublishSettingsActivityTest {

    @Rule
    public StandInSignIn signIn = new StandInSignIn("ann@example.com");

    /** Idles the main looper until the condition holds (the requests run on an IO thread). */
    private static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of idling the looper and sleeping 50 ms, about 5 s of real time. It
        // returns the condition's final value, so a caller's assertTrue reports a timeout as a
        // failure instead of hanging.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void tappingTheCommentsSwitchFlipsItAndStoresTheSettingOnTheService() throws Exception {
        PublishSettingsActivity screen = Robolectric.buildActivity(PublishSettingsActivity.class).setup().visible().get();
        PublishSettingsViewModel model = screen.getBinding().getViewModel();
        assertTrue(await(() -> model.getConfigInfo() != null));
        // The row drops a tap within a second (of the screen's clock) of the last tap, an earlier test's too.
        Field lastTap = ClickUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // Zeroing the static last-click time and then advancing the looper clock by one second
        // puts the next tap outside the throttle window, whatever earlier tests in the same
        // process clicked.
        lastTap.setLong(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        screen.findViewById(R.id.comment_row).performClick();

        assertTrue("the switch shows on", await(() -> Boolean.TRUE.equals(model.getCommentPublish().get())));
        // The config is read straight through the API service, not the view model, so the check
        // shows that the tap reached the service.
        CollectorApi api = EldarenApiManager.getInstance().getService(CollectorApi.class);
        ResponseJson<PublishConfigInfo> stored = BuildersKt.runBlocking(Dispatchers.getIO(), (scope, c) -> api.getCollectionConfig(c));
        assertEquals(true, stored.getData().getCommentPublish());
    }
}
