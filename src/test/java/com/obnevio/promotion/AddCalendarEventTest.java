package com.obnevio.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.evernote.Pref;
import com.evernote.client.StandInSignIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import app.config.ConfigManager;
import standin.Http;

/** The promotion's deep link asks whether to add its events to the calendar, as the remote config describes them. */
@RunWith(RobolectricTestRunner.class)
public class AddCalendarEventTest {

    /**
     * This is a JSON fragment, not a whole object: serveConfig wraps it in braces, and tests
     * append more keys after a comma.
     */
    private static final String DIALOG = "\"homepage_topbar\":{\"dialog_info\":{\"title\":\"Sale week\",\"pos_btn\":\"Remind me\",\"neg_btn\":\"No\"}}";

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("ann@example.org");

    @Test
    public void aTopBarConfigWithoutItsDialogClosesTheScreen() throws Exception {
        // The top bar carries only a link and no dialog_info, so the screen has no dialog to show.
        serveConfig("\"homepage_topbar\":{\"link\":\"obnevio://addCalendarEvent?from=calendar\"}");
        AddCalendarEventActivity screen = Robolectric.buildActivity(AddCalendarEventActivity.class).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void remindMeWithoutEventsInTheConfigSaysItCouldNotAdd() throws Exception {
        serveConfig(DIALOG + ",\"add_calendar_event\":{\"title\":\"Sale week\"}");
        assertEquals("Could not add to calendar.", remindMe());
    }

    @Test
    public void remindMeOnADeviceWithoutACalendarSaysItCouldNotAdd() throws Exception {
        // Unlike the previous test, the config lists one event, an hour long (1700003600000 -
        // 1700000000000 = 3,600,000 ms).
        serveConfig(DIALOG + ",\"add_calendar_event\":{\"calendar\":[{\"title\":\"Sale week\",\"start_time\":1700000000000,\"end_time\":1700003600000}]}");
        assertEquals("Could not add to calendar.", remindMe());
    }

    /** Opens the screen with the calendar permission given, taps Remind me and returns the toast shown. */
    private String remindMe() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        AddCalendarEventActivity screen = Robolectric.buildActivity(AddCalendarEventActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper must run before the finishing state and the
        // toast can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** The service's remote config holds these values; the app fetches them as its start does. */
    private void serveConfig(String values) throws InterruptedException {
        Pref.ABTestSettings.CUSTOM_SERVICE_URL.set(signIn.server.url());
        signIn.server.route("/configfiles/json/", exchange -> {
            // The request body is read before the JSON reply is sent.
            Http.body(exchange);
            Http.sendJson(exchange, 200, "{\"discovery_homepage_visible\":true," + values + "}");
        });
        ConfigManager.getInstance().forceRefresh();
        // Polls at most 100 times, stopping once homepage_topbar is non-empty; if the config never
        // arrives, the loop ends quietly and the test's own assertions fail.
        for (int i = 0; i < 100 && ConfigManager.getInstance().getConfig("homepage_topbar", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // idleFor only advances the looper's clock, so the real sleep gives the fetch's
            // background thread time to run.
            Thread.sleep(50);
        }
    }

    /** The config manager lives for the JVM: later tests get none of these values. */
    @After
    public void dropServedConfig() throws ReflectiveOperationException {
        // configValues is private and is reached by reflection. If homepage_topbar were left
        // behind, the next serveConfig loop would exit at once, before the new config arrived.
        Field values = ConfigManager.class.getDeclaredField("configValues");
        values.setAccessible(true);
        Map<?, ?> configValues = (Map<?, ?>) values.get(ConfigManager.getInstance());
        configValues.remove("homepage_topbar");
        configValues.remove("add_calendar_event");
    }
}
