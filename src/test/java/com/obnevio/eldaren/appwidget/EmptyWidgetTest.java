/*
 * Creates a highlight review widget with no highlight to show and runs the widget job service on
 * the login-run action. The first test polls until the empty-state text is filled, then clicks the
 * widget's root view and expects the main screen to start; the second requires that text to be set
 * when onHandleWork returns, with no looper draining. Both tests use the same widget layout and
 * the sign-in rule.
 */
package com.obnevio.eldaren.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A highlight widget with no highlight to show says so, and a tap anywhere on it opens the app. */
@RunWith(RobolectricTestRunner.class)
public class EmptyWidgetTest {

    /**
     * Each test runs with the account this rule is given.
     */
    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void aTapOnTheEmptyWidgetOpensTheApp() throws Exception {
        Context context = Evernote.getAppContext();
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // createWidget registers a widget of this provider with the given layout and returns its
        // id; getViewFor later gives the widget's current inflated view.
        int id = shadowOf(widgets).createWidget(HighLightMidReviewAppWidgetProvider.class, R.layout.layout_widget_mid_high_light_review);
        // The provider's update queues ACTION_HIGH_LIGHT_WIDGET_RUN_LOGIN; the job service runs it.
        Robolectric.buildService(EldarenAppWidgetService.class).create().get().onHandleWork(new Intent("ACTION_HIGH_LIGHT_WIDGET_RUN_LOGIN"));
        // Polls up to 100 rounds of 50 ms until the empty-state text has any characters; a length
        // of 0 means it is not drawn yet.
        for (int i = 0; i < 100 && ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.tv_widget_empty)).length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.tv_widget_empty)).length() > 0);

        // A click on the widget's root view, outside any inner button.
        shadowOf(widgets).getViewFor(id).performClick();
        // The widget starts the activity outside any activity, so the intent is read from the
        // application's shadow.
        Intent tapped = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(EldarenMainActivity.class.getName(), tapped.getComponent().getClassName());
    }

    @Test
    public void theWidgetIsDrawnBeforeItsJobEnds() {
        Context context = Evernote.getAppContext();
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int id = shadowOf(widgets).createWidget(HighLightMidReviewAppWidgetProvider.class, R.layout.layout_widget_mid_high_light_review);
        // The job ends when onHandleWork returns, so the widget is drawn by then.
        Robolectric.buildService(EldarenAppWidgetService.class).create().get().onHandleWork(new Intent("ACTION_HIGH_LIGHT_WIDGET_RUN_LOGIN"));
        // No idling or sleeping before this check: the text must already be set when onHandleWork
        // returns.
        assertTrue(((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.tv_widget_empty)).length() > 0);
    }
}
