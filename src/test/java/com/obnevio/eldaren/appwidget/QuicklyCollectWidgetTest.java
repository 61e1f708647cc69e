package com.obnevio.eldaren.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.client.SignedInAccount;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.EldarenMainActivity;
import com.obnevio.eldaren.activity.QuickNoteAddActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quickly-collect widget's update gives its buttons their actions; a tap opens the quick note while the app is not running. */
@RunWith(RobolectricTestRunner.class)
public class QuicklyCollectWidgetTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void theWidgetsQuickNoteButtonOpensANewQuickNote() {
        Context context = Evernote.getAppContext();
        int id = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(QuicklyCollectAppWidgetProvider.class, R.layout.layout_widget_quickly_collect);
        // The provider's onUpdate queues ACTION_QUICKLY_COLLECT_RUN; the job service runs it.
        Robolectric.buildService(EldarenAppWidgetService.class).create().get()
                .onHandleWork(new Intent("ACTION_QUICKLY_COLLECT_RUN"));

        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
        widget.findViewById(R.id.btn_quick_note).performClick();
        Intent tapped = shadowOf((Application) context).getNextStartedActivity();
        assertNotNull(tapped);
        assertEquals(EldarenMainActivity.class.getName(), tapped.getComponent().getClassName());

        // The main screen starts from the tap (not running before) and hands the action to its home tab.
        EldarenMainActivity main = Robolectric.buildActivity(EldarenMainActivity.class, tapped).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QuickNoteAddActivity.class.getName(), next.getComponent().getClassName());
    }
}
