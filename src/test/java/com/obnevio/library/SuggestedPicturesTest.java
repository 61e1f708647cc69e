package com.obnevio.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The library's Suggested tab asks the service for pictures; when it finds none, the tab shows its empty state. */
@RunWith(RobolectricTestRunner.class)
public class SuggestedPicturesTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void noSuggestedPicturesShowTheEmptyState() throws Exception {
        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        library.findViewById(R.id.library_container_suggest_library).performClick();
        View empty = library.findViewById(R.id.empty_layout);
        for (int i = 0; i < 50 && (empty == null || empty.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            empty = library.findViewById(R.id.empty_layout);
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.error_layout).getVisibility());
    }
}
