/*
 * Starts each test with two notes in a Trips notebook, then tags notes in three ways: through the
 * tag editor screen, through updateNoteTags on the service class, and as part of a saved draft.
 * Results are read back the way the app's screens read them. Tags are read by name from the tags
 * content provider, and the notes under a tag through NoteCursorHelper and NoteListAdapter in
 * title order. One test also renames a tag through the rule's rename action and checks that the
 * tag keeps its guid and its notes.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.evernote.Evernote;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.TagEditActivity;
import com.evernote.ui.helper.NoteCursorHelper;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A note's tags set as the tag editor sets them, the notes listed under a tag, and a tag renamed through the service. */
@RunWith(RobolectricTestRunner.class)
public class NoteTagsTest {

    @Rule
    public final SignedInAccount signedIn = new SignedInAccount();
    /**
     * Taken from the rule field above at construction, so these declarations must stay in this
     * order.
     */
    private final AbstractAccount account = signedIn.account;
    /**
     * Guid of the Trips notebook, set anew before each test.
     */
    private String trips;

    @Before
    public void twoNotes() throws Exception {
        // Runs before every test, so each starts with n1 "Packing list" and n2 "Groceries" in
        // Trips.
        trips = signedIn.notebook("Trips");
        assertTrue(signedIn.saveNote("n1", trips, "Packing list", "note"));
        assertTrue(signedIn.saveNote("n2", trips, "Groceries", "note"));
    }

    @Test
    public void aTaggedNoteIsListedUnderItsTagAndKeepsItThroughARename() throws Exception {
        // The tag editor opened for one note: a new tag typed in, added and done.
        Intent edit = new Intent(Evernote.getAppContext(), TagEditActivity.class).putExtra("UPDATE_TAGS", true).putExtra("GUID", "n1");
        // Attaches the account so the editor opens with it; UPDATE_TAGS with GUID n1 picks the
        // note whose tags are edited.
        ServiceLocator.accountManager().putAccountInIntent(edit, account);
        TagEditActivity screen = Robolectric.buildActivity(TagEditActivity.class, edit).setup().get();
        ((EditText) screen.findViewById(R.id.tag_input)).setText("travel");
        screen.findViewById(R.id.tag_add).performClick();
        // Add puts the typed name in the list, and done saves it and finishes the screen, as the
        // next line checks.
        screen.findViewById(R.id.tag_done).performClick();
        assertTrue(screen.isFinishing());
        // The new tag's guid, looked up by name; the same guid must survive the rename below.
        String travel = tags().get("travel");
        assertEquals(Collections.singletonList("n1"), notesTagged(travel));

        // As RenameTagListener sends the new name to the service.
        signedIn.run(new Intent("com.obnevio.action.RENAME_TAG").putExtra("tag_guid", travel).putExtra("tag_name", "holiday"));
        // Still a single tag, now under the new name with the old guid.
        assertEquals(Collections.singletonMap("holiday", travel), tags());
        assertEquals(Collections.singletonList("n1"), notesTagged(travel));
    }

    @Test
    public void retaggingReplacesTheNotesTagsAndReusesATagOfTheSameName() {
        // The lists are the tag names to remove and then the names to add; here n1 gains travel
        // and removes nothing.
        EvernoteService.updateNoteTags(account, "n1", null, new ArrayList<>(), Collections.singletonList("travel"));
        EvernoteService.updateNoteTags(account, "n2", null, new ArrayList<>(), Arrays.asList("travel", "work"));
        // Removes travel from n1 and adds work, which already exists from n2, so no third tag is
        // made.
        EvernoteService.updateNoteTags(account, "n1", null, Collections.singletonList("travel"), Collections.singletonList("work"));

        Map<String, String> tags = tags();
        // Two tags, not three: n1's work reused the tag created for n2.
        assertEquals(2, tags.size());
        assertEquals(Collections.singletonList("n2"), notesTagged(tags.get("travel")));
        // BY_TITLE_AZ puts n2 before n1.
        assertEquals(Arrays.asList("n2", "n1"), notesTagged(tags.get("work"))); // Groceries, Packing list
    }

    @Test
    public void aNoteDraftSavedWithTagNamesIsListedUnderThoseTags() throws Exception {
        // The trailing argument names tags for the draft, which exist once the save succeeds.
        assertTrue(signedIn.saveNote("n3", trips, "Tickets", "note", "travel"));
        assertEquals(Collections.singletonList("n3"), notesTagged(tags().get("travel")));
    }

    /** The tags by name, as TagsListFragment.refresh reads them for the tags screen. */
    private Map<String, String> tags() {
        Map<String, String> tags = new TreeMap<>();
        try (Cursor c = Evernote.getAppContext().getContentResolver().query(ProviderContract.Tags.CONTENT_URI,
                new String[]{"guid", "name"}, null, null, "name COLLATE NOCASE")) {
            while (c.moveToNext()) {
                // Maps name to guid; if two rows share a name, the later row's guid wins.
                tags.put(c.getString(1), c.getString(0));
            }
        }
        return tags;
    }

    /** The notes of the list a tag opens (FILTER_BY 1, KEY the tag's guid), by title. */
    private List<String> notesTagged(String tagGuid) {
        NoteCursorHelper filter = new NoteCursorHelper(account);
        // Restricts the helper to notes under the given tag guid.
        filter.setFilterWithLinked(1, tagGuid, false); // as NoteListFragment takes the extras
        NoteListAdapter list = new NoteListAdapter(account, 0, NoteListAdapter.SortOrder.BY_TITLE_AZ, filter);
        // query must succeed before getCount and getGuid can be read.
        assertTrue(list.query(0));
        List<String> guids = new ArrayList<>();
        // Collects guids in the adapter's title order, so callers compare ordered lists.
        for (int i = 0; i < list.getCount(); i++) {
            guids.add(list.getGuid(i));
        }
        return guids;
    }
}
