/*
 * Covers the share target for plain text. Signed in, the screen forwards the shared text to the
 * main screen with the outside-share action and extra, then finishes; a new intent reaching the
 * open screen forwards its own text; signed out, it shows a toast, starts nothing and finishes.
 * sharedText builds the ACTION_SEND intent each test feeds in, and the signed-in tests initialise
 * the app's libraries before setting an active account.
 */
package com.obnevio.eldaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.UserAccountInfo;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SolviraShareActivityTest {

    private static Intent sharedText(String text) {
        // An ACTION_SEND intent of type text/plain carrying the text, as another app sends it.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void textSharedFromAnotherAppIsHandedToTheMainScreenToBeClipped() throws Exception {
        // Signed in, as a sign-in leaves the app.
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        AbstractAccount account = UserAccountInfo.newAccount(7);
        // Set before the screen is built, so the screen sees a signed-in user when it handles the
        // share.
        ServiceLocator.accountManager().setActiveAccount(account);

        SolviraShareActivity screen = Robolectric.buildActivity(SolviraShareActivity.class,
                sharedText("https://example.org/post/1")).setup().get();

        // getNextStartedActivity returns the oldest recorded intent and removes it from the
        // record.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EldarenMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("action_outside_share", next.getAction());
        assertEquals("outside_share", next.getStringExtra("fromWhere"));
        assertEquals("text/plain", next.getType());
        assertEquals("https://example.org/post/1", next.getStringExtra(Intent.EXTRA_TEXT));
        // The share screen finishes itself once the text is handed on.
        assertTrue(screen.isFinishing());
    }

    /** A second share that reaches the open screen (it is single-top) hands on the second text, not the first. */
    @Test
    public void aSecondShareReachingTheOpenScreenHandsOnItsOwnText() {
        ((Evernote) Evernote.getAppContext()).initializeLibraries();
        ServiceLocator.accountManager().setActiveAccount(UserAccountInfo.newAccount(7));
        ActivityController<SolviraShareActivity> screen = Robolectric.buildActivity(SolviraShareActivity.class,
                sharedText("https://example.org/post/1")).setup();
        // Consumes the first forwarded intent, so the next read returns only what the second share
        // started.
        shadowOf(screen.get()).getNextStartedActivity();

        // newIntent delivers the intent to the existing instance through onNewIntent, as a
        // single-top launch does.
        screen.newIntent(sharedText("https://example.org/post/2"));

        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("https://example.org/post/2", next.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textSharedBySignedOutUserAsksToSignInAndIsNotClipped() {
        SolviraShareActivity screen = Robolectric.buildActivity(SolviraShareActivity.class,
                sharedText("https://example.org/post/1")).setup().get();

        // The toast text is compared with the string resource, so the check holds in any locale.
        assertEquals(screen.getString(R.string.eldaren_share_not_login_tip), ShadowToast.getTextOfLatestToast());
        // Null means the screen started no activity, so the text went nowhere.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
