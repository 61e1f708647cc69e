/*
 * Exercises the notebook screen by creating a notebook through its dialog and by leaving the
 * reminder-notification selection. The first test fills the dialog's first EditText, found by
 * find, and presses OK. It then pulls started services until it reaches the save-notebook intent,
 * runs it through the account rule and checks the notebooks table. The second test checks that a
 * sync request is accepted once the selection's action mode is dismissed. Each test destroys its
 * activity at the end.
 */
package com.evernote.ui.notebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evernote.client.SignedInAccount;
import com.evernote.client.SyncService;
import com.obnevio.eldaren.R;
import com.obnevio.notebook.activity.NotebookActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A notebook named in the notebook screen's new-notebook dialog is saved by the service. */
@RunWith(RobolectricTestRunner.class)
public class NotebookCreateTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    @Test
    public void aNotebookNamedInTheNewNotebookDialogIsSaved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotebookActivity.class).putExtra("FRAGMENT_ID", 75);
        ActivityController<NotebookActivity> controller = Robolectric.buildActivity(NotebookActivity.class, intent).setup(); // as NotebookActivity.launch
        NotebookActivity screen = controller.get();
        NotebookFragment notebooks = (NotebookFragment) screen.getMainFragment();
        notebooks.betterShowDialog(81); // the new-notebook item
        // Idling lets the dialog show before ShadowDialog's latest dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView()).setText("Trips");
        // The click is expected to start a service with the save action. The notebooks row is
        // checked only after that intent is run through the rule.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent save;
        do { // the screen's other started services come first
            // getNextStartedService removes each intent it returns, so the loop consumes them in
            // start order. It ends with null if no save intent was started.
            save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (save != null && !"com.obnevio.action.SAVE_NOTEBOOK".equals(save.getAction()));
        assertTrue(save != null);
        signedIn.run(save);
        try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery("SELECT 1 FROM notebooks WHERE name=?", new String[]{"Trips"})) {
            assertTrue(c.moveToFirst());
        }
        controller.pause().stop().destroy(); // a live notebook screen's pager is laid out again in a later test's frame
    }

    @Test
    public void leavingTheReminderSelectionLetsSyncRunAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotebookActivity.class).putExtra("FRAGMENT_ID", 75);
        ActivityController<NotebookActivity> controller = Robolectric.buildActivity(NotebookActivity.class, intent).setup();
        NotebookActivity screen = controller.get();
        NotebookFragment notebooks = (NotebookFragment) screen.getMainFragment();
        // The item is handed to onOptionsItemSelected directly as a RoboMenuItem, and it must put
        // the fragment into action mode.
        notebooks.onOptionsItemSelected(new RoboMenuItem(R.id.nb_reminder_notifications));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notebooks.isActionModeActive());

        screen.dismissActionMode(); // the selection bar's close button
        shadowOf(Looper.getMainLooper()).idle();
        // requestSync must return true once the action mode is closed, which is what the test name
        // ties to the selection ending.
        assertTrue(SyncService.requestSync(screen, null, "test"));
        controller.pause().stop().destroy();
    }

    /** The dialog's name field. */
    private static EditText find(android.view.View view) {
        // Searches the dialog's view tree depth-first. The first EditText in child order is taken
        // as the name field, or null if there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
