package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.SignedInAccount;
import com.evernote.messaging.MessageComposerActivity;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.main.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** "Select notes" in a note list: a tapped row is selected, and the selection's actions take it. */
@RunWith(RobolectricTestRunner.class)
public class NoteListSelectTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();

    /** On the notes home a tapped row is selected, not opened, and the bottom bar's Move takes it to the picked notebook. */
    @Test
    public void aNoteSelectedOnTheHomeMovesToThePickedNotebook() throws Exception {
        String trips = signedIn.notebook("Trips");
        String work = signedIn.notebook("Work");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoteListFragment list = main.getHomeFragment().getNoteListFragment();
        selectRows(list, "n1");

        main.findViewById(R.id.select_menu_move).performClick();
        for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity() == null; i++) idle();
        assertEquals(NotebookPickerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        list.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("EXTRA_NB_GUID", work).putExtra("EXTRA_NB_TITLE", "Work"));
        for (int i = 0; i < 100 && !work.equals(notebookOf("n1")); i++) idle();
        assertEquals(work, notebookOf("n1"));
    }

    /** On the notes home, Share of two selected notes opens the composer holding both. */
    @Test
    public void twoNotesSelectedOnTheHomeShareInTheComposer() throws Exception {
        String trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport"));
        assertTrue(signedIn.saveNote("n2", trips, "Route", "north"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectRows(main.getHomeFragment().getNoteListFragment(), "n1", "n2");

        main.findViewById(R.id.select_menu_share).performClick();
        idle();
        Intent composer = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageComposerActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList("n1", "n2")), new HashSet<>(composer.getStringArrayListExtra(MessageComposerIntent.EXTRA_NOTE_GUIDS)));
        TextView about = Robolectric.buildActivity(MessageComposerActivity.class, composer).setup().get().findViewById(R.id.message_composer_context);
        assertTrue(about.getText().toString(), about.getText().toString().contains("Packing list") && about.getText().toString().contains("Route"));
    }

    /** In a notebook's list the selection's action mode starts without a crash and a tapped row is selected. */
    @Test
    public void selectNotesInANotebookSelectsTheTappedNote() throws Exception {
        selectRows(listOfANotebookWithOneNote(), "n1");
    }

    /** In a notebook's list each item of the selection's menu acts on the selected note: none is left unhandled; Restore is the trash's only. */
    @Test
    public void eachItemOfTheSelectionMenuActs() throws Exception {
        NoteListFragment list = listOfANotebookWithOneNote();
        selectRows(list, "n1");
        Menu menu = ((DrawerNoteListActivity) list.requireActivity()).mMode.getMenu(); // the selection's action mode, as its bar and overflow show it
        assertNull(menu.findItem(R.id.restore_notes));
        for (int i = menu.size() - 1; i >= 0; i--) { // from the last, as Share ends the selection
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            assertEquals(1, list.selectedNoteGuids.size());
            assertTrue(item.getTitle() + " is handled", menu.performIdentifierAction(item.getItemId(), 0));
        }
    }

    /** Each item the notes home's overflow shows is handled there: none is offered that does nothing. */
    @Test
    public void eachItemOfTheHomeOverflowActs() throws Exception {
        NoteListFragment list = Robolectric.buildActivity(MainActivity.class).setup().get().getHomeFragment().getNoteListFragment();
        Menu menu = optionsMenu(list);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) assertTrue(menu.getItem(i).getTitle() + " is handled", list.onOptionsItemSelected(menu.getItem(i)));
        }
    }

    /** With the send_note_specific_log preference on, the selection's menu shows Send log with note (export enml) once exactly one note is selected. */
    @Test
    public void exportEnmlShowsForOneSelectedNote() throws Exception {
        PreferenceHelper.getDefaultPreferences().edit().putBoolean("send_note_specific_log", true).commit();
        NoteListFragment list = listOfANotebookWithOneNote();
        selectRows(list, "n1");
        assertTrue(((DrawerNoteListActivity) list.requireActivity()).mMode.getMenu().findItem(R.id.export_enml).isVisible());
    }

    /** With two notes selected in a notebook's list, Copy note links puts both notes' links on the clipboard. */
    @Test
    public void copyNoteLinksOfTwoSelectedNotesPutsBothLinks() throws Exception {
        String trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport"));
        assertTrue(signedIn.saveNote("n2", trips, "Route", "map"));
        NoteListFragment list = listOf(trips);
        selectRows(list, "n1", "n2");
        ((DrawerNoteListActivity) list.requireActivity()).mMode.getMenu().performIdentifierAction(R.id.copy_note_links, 0);
        ClipboardManager clipboard = (ClipboardManager) list.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        for (int i = 0; i < 100 && !clipboard.hasPrimaryClip(); i++) idle();
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(text, 2, text.split("\n").length);
        assertTrue(text, text.contains("/n1/") && text.contains("/n2/"));
    }

    /** With one note selected in a notebook's list, the selection's Add to home screen pins the note's shortcut. */
    @Test
    public void addToHomeScreenOfASelectedNotePinsItsShortcut() throws Exception {
        NoteListFragment list = listOfANotebookWithOneNote();
        selectRows(list, "n1");
        Menu menu = ((DrawerNoteListActivity) list.requireActivity()).mMode.getMenu();
        assertTrue(menu.findItem(R.id.add_to_homescreen).isVisible() && menu.performIdentifierAction(R.id.add_to_homescreen, 0));
        ShortcutManager shortcuts = list.requireContext().getSystemService(ShortcutManager.class);
        for (int i = 0; i < 100 && shortcuts.getPinnedShortcuts().isEmpty(); i++) idle();
        assertEquals("note_n1", shortcuts.getPinnedShortcuts().get(0).getId());
    }

    /** The notes home's All notes has no notebook to rename: its overflow offers no Rename notebook. */
    @Test
    public void allNotesOffersNoRenameNotebook() throws Exception {
        NoteListFragment list = Robolectric.buildActivity(MainActivity.class).setup().get().getHomeFragment().getNoteListFragment();
        Menu menu = optionsMenu(list);
        assertNull(menu.findItem(R.id.rename_notebook));
    }

    /** Rename notebook in a notebook's list renames it, and the list's title shows the new name. */
    @Test
    public void renameNotebookShowsTheNewNameAsTheListsTitle() throws Exception {
        NoteListFragment list = listOfANotebookWithOneNote();
        for (int i = 0; i < 100 && (list.noteListAdapter == null || list.noteListAdapter.getCount() != 1); i++) idle();
        Menu menu = optionsMenu(list);
        assertTrue(menu.findItem(R.id.rename_notebook).isVisible() && list.onOptionsItemSelected(menu.findItem(R.id.rename_notebook)));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Journeys");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent save;
        do save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the screen's other started services come first
        while (save != null && !"com.obnevio.action.SAVE_NOTEBOOK".equals(save.getAction()));
        signedIn.run(save);
        TextView title = list.requireActivity().findViewById(R.id.toolbar_title);
        for (int i = 0; i < 100 && !"Journeys".contentEquals(title.getText()); i++) idle();
        assertEquals("Journeys", title.getText().toString());
    }

    /** A selection made in a notebook's list outlasts the screen's recreation (as on turning the device): the note stays selected and the selection's bar stays. */
    @Test
    public void aSelectionOutlastsTheListsRecreation() throws Exception {
        String trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport"));
        ActivityController<DrawerNoteListActivity> screen = screenOf(trips);
        selectRows((NoteListFragment) screen.get().getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT"), "n1");
        screen.recreate();
        NoteListFragment list = (NoteListFragment) screen.get().getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        for (int i = 0; i < 100 && (list.noteListAdapter == null || screen.get().mMode == null); i++) idle();
        assertEquals(new HashSet<>(Arrays.asList("n1")), new HashSet<>(list.selectedNoteGuids.values()));
        assertTrue(list.isActionModeActive());
    }

    /** A notebook's list, once closed, leaves none of its receivers (service level, notebook renamed) registered. */
    @Test
    public void aClosedListLeavesNoReceiverRegistered() throws Exception {
        ActivityController<DrawerNoteListActivity> screen = screenOf(signedIn.notebook("Trips"));
        screen.pause().stop().destroy();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver().getClass().getName(), wrapper.getBroadcastReceiver() instanceof FreeTrialsReceiver || wrapper.getBroadcastReceiver() instanceof NoteListNotebookRenameReceiver);
        }
    }

    /** In a notebook's list a long press on a note starts the selection with it, and the press's release (a tap, as the press's menu is empty) leaves it selected. */
    @Test
    public void aLongPressedNoteStaysSelectedOnItsRelease() throws Exception {
        NoteListFragment list = listOfANotebookWithOneNote();
        for (int i = 0; i < 100 && (list.noteListAdapter == null || list.noteListAdapter.getCount() != 1); i++) idle();
        int row = list.listView.getHeaderViewsCount() + 2; // the note's row, under the headers of the groups Reminders and Notes
        list.listView.getChildAt(row).performLongClick();
        list.listView.performItemClick(list.listView.getChildAt(row), row, 0L);
        idle();
        assertEquals(new HashSet<>(Arrays.asList("n1")), new HashSet<>(list.selectedNoteGuids.values()));
        assertTrue(list.isActionModeActive());
    }

    /** In a tag's list, after a broadcast has come (a note saved, a sync), Rename tag offers the tag's name to edit. */
    @Test
    public void renameTagAfterABroadcastOffersTheTagsName() throws Exception {
        assertTrue(signedIn.saveNote("n1", signedIn.notebook("Trips"), "Packing list", "passport", "travel"));
        String travel;
        try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery("SELECT guid FROM tags_table WHERE name=?", new String[]{"travel"})) {
            assertTrue(c.moveToFirst());
            travel = c.getString(0);
        }
        Intent intent = new Intent(Evernote.getAppContext(), DrawerNoteListActivity.class).putExtra("FILTER_BY", 1).putExtra("KEY", travel)
                .putExtra("NAME", "travel"); // as the tags' list opens it
        ServiceLocator.accountManager().putAccountInIntent(intent, signedIn.account);
        DrawerNoteListActivity screen = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        NoteListFragment list = (NoteListFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        for (int i = 0; i < 100 && (list.noteListAdapter == null || list.noteListAdapter.getCount() != 1); i++) idle();
        list.onFragmentIntent(screen, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
        Menu menu = optionsMenu(list);
        assertTrue(menu.findItem(R.id.rename_tag).isVisible() && list.onOptionsItemSelected(menu.findItem(R.id.rename_tag)));
        idle();
        assertEquals("travel", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
    }

    /** The list screen of a new notebook "Trips" holding the one note n1, opened as the notebook's row opens it. */
    private NoteListFragment listOfANotebookWithOneNote() throws Exception {
        String trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "passport"));
        return listOf(trips);
    }

    /** The list screen of notebook trips, opened as the notebook's row opens it. */
    private NoteListFragment listOf(String trips) throws Exception {
        DrawerNoteListActivity screen = screenOf(trips).get();
        return (NoteListFragment) screen.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
    }

    /** The list screen of notebook trips, opened as the notebook's row opens it, with its controller. */
    private ActivityController<DrawerNoteListActivity> screenOf(String trips) {
        Intent intent = new Intent(Evernote.getAppContext(), DrawerNoteListActivity.class).putExtra("FILTER_BY", 2).putExtra("KEY", trips);
        ServiceLocator.accountManager().putAccountInIntent(intent, signedIn.account);
        return Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup();
    }

    /** The list's options menu as the toolbar shows it. */
    private static Menu optionsMenu(NoteListFragment list) {
        Menu menu = new RoboMenu(list.requireContext());
        new MenuInflater(list.requireContext()).inflate(list.getMenuResId(), menu);
        list.onPrepareMenu(menu);
        return menu;
    }

    /** Picks the options menu's "Select notes" and taps each row of the list (of these notes), which are then the selection. */
    static void selectRows(NoteListFragment list, String... guids) throws Exception {
        for (int i = 0; i < 100 && (list.noteListAdapter == null || list.noteListAdapter.getCount() != guids.length); i++) idle();
        Menu menu = optionsMenu(list);
        assertTrue(list.onOptionsItemSelected(menu.findItem(R.id.select_notes)));
        idle();
        for (int row = list.listView.getHeaderViewsCount() + 2; row < list.listView.getHeaderViewsCount() + 2 + guids.length; row++) {
            list.listView.performItemClick(list.listView.getChildAt(row), row, 0L); // the notes' rows, under the headers of the groups Reminders and Notes
            idle();
        }
        assertEquals(new HashSet<>(Arrays.asList(guids)), new HashSet<>(list.selectedNoteGuids.values()));
    }

    private String notebookOf(String guid) throws Exception {
        try (Cursor c = signedIn.account.getDatabase().getReadableDatabase().rawQuery("SELECT notebook_guid FROM notes WHERE guid=?", new String[]{guid})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
