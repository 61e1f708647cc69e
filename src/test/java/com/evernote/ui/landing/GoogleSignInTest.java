/*
 * Robolectric tests of the landing screen's Google sign-in. A shadow makes the Play services
 * availability check report success for every call. The config instruments that package so the
 * shadow replaces its static method. With that in place, the registration fragment's sign-in
 * button starts the sign-in intent for a result. An empty answer to that request leaves the
 * landing open and signed out.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evernote.Pref;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.obnevio.eldaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The landing on a device with Play services, outside the China locale: Google sign-in is offered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleSignInTest.ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class GoogleSignInTest {

    /** The device has Play services installed and up to date. */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class ShadowPlayServices {
        /**
         * Robolectric calls this in place of the real static method, for any context and any
         * minimum version.
         */
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void theLandingOpensAndItsGoogleButtonStartsGooglesSignIn() {
        // Each test builds its own landing, so the captured request below belongs to this activity
        // alone.
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class).setup().get();

        View google = activity.getRegistrationFragment().getView().findViewById(R.id.sign_in_button);
        google.performClick();
        // The request is captured rather than run, so the test can inspect its action and code and
        // later feed back an answer.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());
        // The landing routes an answer back by request code; the second test reuses the captured
        // intent, so its answer carries this same code.
        assertEquals(1201, started.requestCode);
    }

    @Test
    public void aGoogleAnswerWithNeitherAccountNorStatusLeavesTheLandingSignedOut() {
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class).setup().get();

        activity.getRegistrationFragment().getView().findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // An OK result with an empty intent carries neither account nor status; the landing must
        // neither store the sign-in preference nor close.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertFalse(Pref.googleSignInPref.isSet());
        assertFalse(activity.isFinishing());
    }
}
