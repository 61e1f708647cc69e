/*
 * Checks that a view intent carrying an action but no data makes the redirect screen start the
 * note list screen instead of failing.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evernote.client.SignedInAccount;
import com.evernote.ui.tablet.NoteListAloneActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A search result's view intent that names no note goes to the note list instead of crashing. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSearchResultRedirectTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void aViewIntentWithoutDataOpensTheNoteList() {
        // Only create() is run, because the redirect decision is expected during creation.
        GoogleSearchResultRedirectActivity redirect = Robolectric.buildActivity(GoogleSearchResultRedirectActivity.class,
                new Intent("com.evernote.intent.action.VIEW")).create().get();
        // The next started activity is the one the redirect launched.
        assertEquals(NoteListAloneActivity.class.getName(),
                shadowOf(redirect).getNextStartedActivity().getComponent().getClassName());
    }
}
