package com.obnevio.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.main.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The Me tab's storage left: the account's limit less what its notes take on the service, as the last sync told. */
@RunWith(RobolectricTestRunner.class)
public class MineStorageTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void theStorageLeftDropsOnceSavedNotesAreSynced() throws Exception {
        // the sign-in keeps the user's limits (LandingActivity)
        EvernoteSession session = EvernoteService.getSession(signedIn.account);
        signedIn.account.getAccountInfo().setAccountLimits(session.getUserStoreClient().fetchUser(session.getAuthenticationToken()).getAccountLimits());
        assertTrue(signedIn.sync()); // the default notebook
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = screen.get();
        main.findViewById(R.id.maintab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView left = main.findViewById(R.id.mine_account_remain_space);
        assertEquals("60 MB left / 60 MB", left.getText().toString());

        assertTrue(signedIn.saveNote("n1", "Packing list"));
        assertTrue(signedIn.saveNote("n2", "Reading list", "x".repeat(1024 * 1024)));
        assertTrue(signedIn.sync());
        main.findViewById(R.id.maintab_home).performClick(); // and back to the Me tab
        main.findViewById(R.id.maintab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 60 MB less the notes' contents: 34 bytes and 1 MB and 34 bytes, 58.99993 MB shown to two places
        assertEquals("58.99 MB left / 60 MB", left.getText().toString());
        screen.pause().stop().destroy(); // no later test's frame lays its tabs out again
    }

    @Test
    public void theMeTabTellsTheDayTheUserRegistered() throws Exception {
        assertTrue(signedIn.sync());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.maintab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(signedIn.user.created));
        assertEquals("Member since " + day, ((TextView) screen.get().findViewById(R.id.mine_user_start_time)).getText().toString());
        screen.pause().stop().destroy();
    }
}
