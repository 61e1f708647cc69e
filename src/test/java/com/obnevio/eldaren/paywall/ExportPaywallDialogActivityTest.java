package com.obnevio.eldaren.paywall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.mine.activity.EldarenPreferencesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.eldaren.util.EldarenUtils;

/** The export paywall that a refused export (5009) opens: a card over the screen below, dimmed; a tap outside the card closes it. */
@RunWith(RobolectricTestRunner.class)
public class ExportPaywallDialogActivityTest {

    @Rule
    public StandInSignIn signIn = new StandInSignIn("ann@example.com");

    @Test
    public void aTapOutsideTheCardClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        Activity preferences = Robolectric.buildActivity(EldarenPreferencesActivity.class).setup().get();
        EldarenUtils.INSTANCE.launchPaywallByResult(preferences, 5009, 1, false, 3, 0); // as its refused export does
        Activity paywall = Robolectric.buildActivity(ExportPaywallDialogActivity.class,
                shadowOf(preferences).getNextStartedActivity()).setup().get();
        View window = paywall.getWindow().getDecorView();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertTrue((paywall.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertTrue(window.getHeight() < screen.heightPixels); // the screen below shows around the card

        // a tap near the screen's top corner, above the centred card: outside the window, in its coordinates
        float x = 4 - (screen.widthPixels - window.getWidth()) / 2f, y = 4 - (screen.heightPixels - window.getHeight()) / 2f;
        long now = SystemClock.uptimeMillis();
        paywall.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        paywall.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(paywall.isFinishing());
    }
}
