/*
 * Robolectric test of phone sign-up against a local ServiceServer. Before each test the server
 * starts, the custom-service setting points the app at it, and a system property sets the code
 * that it accepts; after the test both are undone. The test agrees to the privacy dialog, enters a
 * number, requests a code, and then submits a wrong code and the right one. Each submit goes
 * through submit, which waits until the screen closes or a new dialog appears.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.Pref;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ServiceServer;

/** Signs in with a phone number from the landing screen: the code sent to the number, after a wrong one. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

    private ServiceServer server;

    @Before
    public void startService() throws Exception {
        // url() is read after start, so the setting names the address the server actually uses.
        server = ServiceServer.start(0);
        Pref.ABTestSettings.CUSTOM_SERVICE_URL.set(server.url());
        System.setProperty("standin.otp", "246810"); // the code the service sends, as the user reads it
    }

    @After
    public void stopService() {
        // The property is cleared before stopping, so a later test in the same JVM does not
        // inherit this code.
        System.clearProperty("standin.otp");
        server.stop();
    }

    @Test
    public void aNewNumberSignsInWithItsCodeAndNotWithAWrongOne() throws Exception {
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        // The latest dialog is taken to be the privacy dialog with no null check, unlike
        // SignInTest.signIn, so this test expects it on this launch.
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_dialog_agree).performClick();
        View landing = activity.getBobLandingFragment().getView();
        ((EditText) landing.findViewById(R.id.landing_email)).setText("13812345678");
        landing.findViewById(R.id.landing_privacy_checkbox).performClick();
        landing.findViewById(R.id.landing_continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Page 2 of the state fragment is the one reached after Continue; the idle above lets that
        // transition run.
        View page = activity.getStateFragment().getFragmentAt(2).getView();
        View getCode = page.findViewById(R.id.landing_generate_captcha);
        getCode.performClick();
        // Up to 100 rounds of 50 ms, about five seconds; the button turning disabled marks the
        // code as sent, and after the cap the test goes on anyway.
        for (int i = 0; i < 100 && getCode.isEnabled(); i++) { // the resend countdown starts once the code is sent
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) page.findViewById(R.id.mobile_password_text)).setText("secret-1");

        // 111111 differs from the code set in the property, so the account stays signed out and
        // the wrong-code message is shown.
        Dialog refused = submit(activity, page, "111111");
        assertFalse(ServiceLocator.accountManager().isLoggedIn());
        assertEquals(activity.getString(R.string.txt_tip_error_wrong_sms_code),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so that the second submit starts from the page and not under the error dialog.
        refused.dismiss();

        submit(activity, page, "246810");
        assertTrue(ServiceLocator.accountManager().isLoggedIn());
        // The stored username is the phone number typed on the landing.
        assertEquals("13812345678", ServiceLocator.accountManager().getAccount().info().getUsername());
        assertTrue(activity.isFinishing());
    }

    /** Types the code and creates the account; returns the dialog showing when the screen closes or shows one. */
    private static Dialog submit(LandingActivityV7 activity, View page, String code) throws Exception {
        ((EditText) page.findViewById(R.id.mobile_captcha_input)).setText(code);
        page.findViewById(R.id.mobile_sign_up_button).performClick();
        // The dialog shown right after the click is treated as progress. The loop stops when
        // another dialog replaces it or the activity finishes, capped at 200 × 50 ms, about ten
        // seconds.
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && !activity.isFinishing() && ShadowDialog.getLatestDialog() == progress; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }
}
