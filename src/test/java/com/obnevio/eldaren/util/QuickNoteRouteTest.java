/*
 * Checks that opening an item reaches the right detail screen with the item's guid in the
 * SOLVIRA_GUID extra. routeToDetail chooses the activity from the item's type, and
 * PictureNoteDetailActivity.start builds the same kind of intent from a guid alone. Robolectric's
 * shadow records each started intent without launching it, so the test reads the intent back.
 */
package com.obnevio.eldaren.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.obnevio.eldaren.activity.PictureNoteDetailActivity;
import com.obnevio.eldaren.activity.QuickNoteDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickNoteRouteTest {

    @Test
    public void aQuickNoteFromTheListOpensTheQuickNoteScreen() {
        // A built but not set-up activity is enough as the caller, since only the intent it starts
        // is inspected.
        AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).get();
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid("g-quick");
        builder.setType(KollectionType.SHORTHAND); // as a saved quick note is stored
        SolviraLauncherKt.routeToDetail(list, builder.build(), null, null);

        // getNextStartedActivity hands back the intent that routeToDetail started from this
        // activity.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(QuickNoteDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g-quick", opened.getStringExtra("SOLVIRA_GUID"));
    }

    @Test
    public void aPictureStartedByItsGuidOpensThatPicture() {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).get();
        PictureNoteDetailActivity.Companion.start(caller, "g-picture");
        assertEquals("g-picture", shadowOf(caller).getNextStartedActivity().getStringExtra("SOLVIRA_GUID"));
    }
}
