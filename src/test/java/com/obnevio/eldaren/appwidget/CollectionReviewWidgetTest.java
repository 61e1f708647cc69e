/*
 * Checks the review widget's list service and a tap on one of its rows. A web page item is
 * serialised with the database's Gson into the adapter intent's extra, the factory built from that
 * intent is run through onCreate and onDataSetChanged, and the first row's RemoteViews are
 * inflated to read the title. The tap is sent straight to the provider's onReceive with the item
 * as JSON, and the started activity must be the web page detail screen for the item's guid.
 */
package com.obnevio.eldaren.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.room.EldarenDatabase;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.client.SignedInAccount;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.SolviraWebPageDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The collection review widget's list, as the widget service hands it to the list service, and a tap on a row. */
@RunWith(RobolectricTestRunner.class)
public class CollectionReviewWidgetTest {

    /**
     * Each test runs with the account this rule sets up.
     */
    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void reviewListShowsTheCollectionsTitleAndATapOpensIt() {
        Context context = Evernote.getAppContext();
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid("g-web");
        builder.setTitle("Clipped page");
        builder.setType(KollectionType.WEB_PAGE);
        Solvira clip = builder.build();

        // EldarenAppWidgetService puts the review list as JSON on the list's adapter intent.
        Intent adapter = new Intent(context, CollectionReviewListWidgetService.class).putExtra(
                "EXTRA_READ_COLLECTION_REVIEW_LIST", EldarenDatabase.Companion.getGson().toJson(Collections.singletonList(clip)));
        RemoteViewsService.RemoteViewsFactory rows =
                Robolectric.buildService(CollectionReviewListWidgetService.class).create().get().onGetViewFactory(adapter);
        // The host calls onCreate and then onDataSetChanged before it asks for rows; the test
        // keeps that order and reads getCount only afterwards.
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());
        // apply inflates the row's RemoteViews into a real view under a throwaway FrameLayout
        // parent.
        View row = rows.getViewAt(0).apply(context, new FrameLayout(context));
        assertEquals("Clipped page", ((TextView) row.findViewById(R.id.tv_widget_read_reminder_content)).getText().toString());

        // A tap comes to the provider as the list's click template filled in with the row's item.
        new CollectionReviewAppWidgetProvider().onReceive(context, new Intent("ACTION_COLLECTION_REVIEW_CLICK_ITEM")
                .putExtra("EXTRA_READ_COLLECTION_REVIEW_CLICK", EldarenDatabase.Companion.getGson().toJson(clip)));
        // The provider has no activity to start from, so the started intent is read from the
        // application's shadow.
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(SolviraWebPageDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The detail screen is handed the item by its guid extra.
        assertEquals("g-web", opened.getStringExtra("SOLVIRA_GUID"));
    }
}
