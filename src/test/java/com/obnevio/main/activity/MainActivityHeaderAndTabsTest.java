package com.obnevio.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evernote.TestEvernote;
import com.evernote.client.StandInSignIn;
import com.evernote.note.composer.NewNoteActivity;
import com.obnevio.discoveryinxiang.EverHubContentFragment;
import com.obnevio.eldaren.R;
import com.obnevio.mindmap.MindMapFragment;
import com.obnevio.supernote.note.SuperNoteFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import androidx.fragment.app.Fragment;
import app.deeplink.DeepLinkHandler;
import tiers.ServiceLevel;

/** The notes home: its discovery tab opens the feed, its Me tab shows the account, its header's super note and mind map open their editors, and it comes back when re-created. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHeaderAndTabsTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    @Test
    public void theDiscoveryTabShowsTheDiscoveryFeed() {
        MainActivity main = open();
        main.findViewById(R.id.maintab_discovery).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        boolean shown = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                shown |= child instanceof EverHubContentFragment && child.isVisible();
            }
        }
        assertTrue(shown);
        assertNotNull(main.findViewById(R.id.hub_viewpager));
    }

    @Test
    public void theMeTabShowsTheAccountsRows() {
        signedIn.account.getInfo().setServiceLevel(ServiceLevel.BASIC, false); // as sign-in stores the user's level
        MainActivity main = open();
        main.findViewById(R.id.maintab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView accountType = main.findViewById(R.id.mine_account_type);
        assertTrue(accountType.isShown());
        assertEquals(main.getString(R.string.redesign_account_basic), accountType.getText().toString());
        assertTrue(main.findViewById(R.id.mine_settings).getHeight() > 0);
    }

    @Test
    public void theHeaderOpensASuperNoteAndAMindMapInTheNoteEditor() throws InterruptedException {
        MainActivity main = open();
        tap(main.findViewById(R.id.home_header_view_supernote));
        assertTrue(editorFor(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) instanceof SuperNoteFragment);

        tap(main.findViewById(R.id.home_header_view_mindmap));
        assertTrue(editorFor(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) instanceof MindMapFragment);

        // The mind map deep link's action is one the note screen takes.
        Intent link = DeepLinkHandler.getIntentForDeepLink(signedIn.account, main, "obnevio://mindmap");
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(NewNoteActivity.class.getName(), screen.activityInfo.name);
    }

    @Test
    public void theNotesHomeRecreatedStillShowsItsTabs() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.recreate(); // a dark mode switch (the screen takes a rotation without re-creation)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.get().findViewById(R.id.maintab_mine).isShown());
    }

    @Test
    public void theTabsWorkWhenTheNotesHomeIsRecreatedAfterMeWasOpened() throws Exception {
        signedIn.account.getInfo().setServiceLevel(ServiceLevel.BASIC, false); // as sign-in stores the user's level
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.get().findViewById(R.id.maintab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestEvernote.awaitRunningDoAsyncTasks(); // the Me page has loaded (its promotion count), as the user sees it
        shadowOf(Looper.getMainLooper()).idle();
        home.recreate(); // a dark mode switch (a rotation the screen takes without re-creation)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.get().findViewById(R.id.maintab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.get().findViewById(R.id.mine_account_type).isShown());
    }

    /** Taps as a user does, apart from the tap before: the header drops a tap within 300 ms of the last one (wall clock). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(400);
        view.performClick();
    }

    private Fragment editorFor(Intent intent) {
        assertEquals(NewNoteActivity.class.getName(), intent.getComponent().getClassName());
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = editor.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull(fragment.getView().findViewById(R.id.rich_text));
        return fragment;
    }
}
