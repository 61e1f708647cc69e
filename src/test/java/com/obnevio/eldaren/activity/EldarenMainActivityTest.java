/*
 * Uses Robolectric to check that the main activity, started with no account signed in, hands off
 * to the landing screen and finishes before filling its fragment container.
 */
package com.obnevio.eldaren.activity;

import android.content.Intent;

import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EldarenMainActivityTest {

    @Test
    public void withNoAccountSignedInTheMainScreenOpensTheSignInScreenAndCloses() {
        // Precondition: the test's starting state must have nobody signed in, or the checks below
        // do not apply.
        assertFalse(ServiceLocator.accountManager().isLoggedIn());

        // setup() runs the create, start and resume steps, so onCreate runs to its end before
        // anything is checked.
        EldarenMainActivity activity = Robolectric.buildActivity(EldarenMainActivity.class).setup().get();

        // onCreate returns right after checkIfLoginNeeded: the landing (sign-in) screen is opened and
        // this one finishes without putting up its tabs.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // The target is checked by the class name in the intent's component.
        assertEquals(LandingActivityV7.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // An empty fragment container shows that the tabs were never added.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }
}
