/*
 * Walks the sign-out flow from SettingActivity. The sign-out row opens a dialog with an action
 * list, and its first action starts a service with the LOG_OUT action. The first test hands that
 * intent to the SignedInAccount rule's run, after which the account manager must report no login
 * and the WebSocketService badge count must be zero. The service must then start
 * EldarenMainActivity with FLAG_ACTIVITY_CLEAR_TASK, and that activity in turn starts
 * LandingActivityV7. The second test sets the account preference logout_confirmation_required and
 * checks that no service starts until the confirm dialog's positive button is pressed.
 */
package com.obnevio.eldaren.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.SignedInAccount;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.websocket.service.WebSocketService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingLogoutTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void signingOutFromTheSettingsEndsOnTheSignInScreen() throws Exception {
        // A non-zero count is seeded so that the zero checked after sign-out shows it was reset.
        WebSocketService.setMessageCount(3); // the user's unread messages
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // The sign-out row opens the action list; its one action signs out.
        settings.findViewById(R.id.tv_login_out).performClick();
        // Idling lets the action dialog show before getLatestDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.rv_action_list);
        actions.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent logout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.obnevio.action.LOG_OUT", logout.getAction());
        // The captured intent goes to the rule's run, and every check below depends on that run
        // having signed the account out.
        signedIn.run(logout);
        assertFalse(ServiceLocator.accountManager().isLoggedIn());
        assertEquals(0, WebSocketService.badgeCount()); // none carried over to the next user

        // The service starts the app over on its main screen, in a fresh task, which sends the signed-out
        // user to the sign-in screen.
        Intent main = null;
        // The main activity shows up only after the sign-out work, so up to 100 rounds idle the
        // looper and sleep 20 ms until a started activity is recorded, about 2 s of real time.
        for (int i = 0; i < 100 && main == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (main == null) Thread.sleep(20);
        }
        assertNotNull(main);
        assertEquals(EldarenMainActivity.class.getName(), main.getComponent().getClassName());
        // Tests the clear-task bit alone, so other flags set on the intent do not affect the
        // check.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Building the home screen from the captured intent while signed out must send the user
        // straight on to the sign-in screen.
        EldarenMainActivity home = Robolectric.buildActivity(EldarenMainActivity.class, main).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LandingActivityV7.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anAccountThatMustConfirmSignsOutOnceTheUserConfirms() {
        // commit writes the flag synchronously, so it is in place before the settings screen is
        // built.
        signedIn.account.getAccountInfo().getPrefs().edit().putBoolean("logout_confirmation_required", true).commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.tv_login_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.rv_action_list);
        actions.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // peekNextStartedService leaves the queue as it is and gives null while no service has
        // been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()); // not before the user confirms

        // The latest dialog is now the confirmation that the action opened instead of starting the
        // service.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent logout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.obnevio.action.LOG_OUT", logout.getAction());
    }
}
