/*
 * Builds WebActivity from the intent createIntent makes for a URL and a title, and checks that the
 * action bar shows that title after setup.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.evernote.client.SignedInAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen shows the title its caller passes. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTitleTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void theToolbarShowsTheCallersTitle() {
        // The title travels only inside the intent, so the toolbar can show it without the page
        // loading.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                WebActivity.createIntent(RuntimeEnvironment.getApplication(), Uri.parse("http://127.0.0.1:9/help"), "Help page")).setup().get();
        assertEquals("Help page", web.getSupportActionBar().getTitle().toString());
    }
}
