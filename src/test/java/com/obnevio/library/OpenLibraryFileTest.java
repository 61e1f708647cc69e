package com.obnevio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.StandInSignIn;
import com.obnevio.eldaren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** A document in the library opens in an outside viewer when the user taps it (it was played as audio). */
@RunWith(RobolectricTestRunner.class)
public class OpenLibraryFileTest {

    @Rule
    public final StandInSignIn signedIn = new StandInSignIn("ann@example.com");

    @Test
    public void tappingADocumentHandsItToAViewer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "notes.txt");
        LibraryMaterialTest.addTextFile(signedIn.account, file);

        Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        View row = null;
        for (int i = 0; i < 50 && row == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView list = library.findViewById(R.id.library_file_list);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.material_item_file_name);
                if (name != null && "notes.txt".contentEquals(name.getText())) row = list.getChildAt(c);
            }
        }
        assertNotNull("the file is listed", row);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent viewer = shadowOf(library).getNextStartedActivity();
        assertNotNull("a viewer is asked to open the file", viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(file), viewer.getData());
        assertEquals("text/plain", viewer.getType());
    }
}
