/*
 * Builds allTags from the provider's tag names plus any initially checked names, and shows it as a
 * multiple-choice list. List positions equal allTags indices, and that is how checks map back to
 * names. The add button appends typed names to the same list. On done, the checked names are
 * collected in list order, written to the notes when asked, and returned as the result.
 */
package com.evernote.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.ProviderContract;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

import logging.TaggedLogger;

/**
 * Picks the tags of one or more notes from the account's tags (the linked notebook's, with
 * "LINKED_NOTEBOOK_GUID"), and new names typed in. Extras: "TAG_LIST" (the tags checked at first);
 * "UPDATE_TAGS" (write the tags to the notes: "GUID" for one note, else "NOTE_GUID_LIST" with each
 * note's tags in "OLD_TAGS_PREFIX_n", to which the checked tags are added). The result carries the
 * checked tags as "TAGS".
 */
public class TagEditActivity extends EvernoteFragmentActivity {

    public static final TaggedLogger LOG = TaggedLogger.forClass(TagEditActivity.class);

    /**
     * The adapter is built over this list itself, so rows added here show up after
     * notifyDataSetChanged. Each add first checks contains, so no exact name appears twice.
     */
    private final ArrayList<String> allTags = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView tagList;

    @Override
    protected int getLayoutId() {
        return R.layout.tag_edit_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        Intent intent = getIntent();
        String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
        // Provider names are loaded first, in their sorted order. Checked names that the provider
        // lacks are appended after them.
        loadTags(linkedNotebookGuid);
        List<String> checked = intent.getStringArrayListExtra("TAG_LIST");
        if (checked != null) {
            for (String tag : checked) {
                if (!allTags.contains(tag)) {
                    allTags.add(tag);
                }
            }
        }
        tagList = findViewById(R.id.tag_list);
        tagList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Built over allTags, not a copy, so the add button can grow the list in place.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, allTags);
        tagList.setAdapter(adapter);
        // Rows are checked only after the adapter is set. Each checked name was added above, so
        // indexOf finds it; a name repeated in TAG_LIST just checks the same row again.
        if (checked != null) {
            for (String tag : checked) {
                tagList.setItemChecked(allTags.indexOf(tag), true);
            }
        }
        EditText input = findViewById(R.id.tag_input);
        findViewById(R.id.tag_add).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            // Blank or all-space input is ignored and left in the field.
            if (!TextUtils.isEmpty(name)) {
                // The match is exact and case-sensitive: "Work" and "work" become two rows. An
                // existing name is not added again; its row is only checked.
                if (!allTags.contains(name)) {
                    allTags.add(name);
                    adapter.notifyDataSetChanged();
                }
                tagList.setItemChecked(allTags.indexOf(name), true);
                input.setText("");
            }
        });
        findViewById(R.id.tag_done).setOnClickListener(v -> finishWithTags(linkedNotebookGuid));
    }

    private void loadTags(String linkedNotebookGuid) {
        // A linked notebook GUID switches to the linked-tags table filtered by that GUID; without
        // one, every tag row is read unfiltered.
        Uri uri = linkedNotebookGuid != null ? ProviderContract.LinkedTags.CONTENT_URI : ProviderContract.Tags.CONTENT_URI;
        String selection = linkedNotebookGuid != null ? "linked_notebook_guid=?" : null;
        String[] args = linkedNotebookGuid != null ? new String[]{linkedNotebookGuid} : null;
        Cursor c = getContentResolver().query(uri, new String[]{"name"}, selection, args, "name COLLATE LOCALIZED ASC");
        // With a null cursor, allTags keeps no provider names and the screen still opens.
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String name = c.getString(0);
                // Null names and repeats are skipped.
                if (name != null && !allTags.contains(name)) {
                    allTags.add(name);
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading throws.
            c.close();
        }
    }

    private void finishWithTags(String linkedNotebookGuid) {
        ArrayList<String> tags = new ArrayList<>();
        // The result follows list order, not the order in which rows were checked.
        for (int i = 0; i < allTags.size(); i++) {
            if (tagList.isItemChecked(i)) {
                tags.add(allTags.get(i));
            }
        }
        Intent intent = getIntent();
        // Without UPDATE_TAGS, nothing is written; only the result is returned.
        if (intent.getBooleanExtra("UPDATE_TAGS", false)) {
            String guid = intent.getStringExtra("GUID");
            // Single-note path: the checked set replaces the old tags, so unchecking a row removes
            // that tag from the note.
            if (guid != null) {
                ArrayList<String> old = intent.getStringArrayListExtra("TAG_LIST");
                EvernoteService.updateNoteTags(getAccount(), guid, linkedNotebookGuid,
                        old != null ? old : new ArrayList<>(), tags);
            } else {
                // Batch path: each note only gains tags and never loses any. Example: old tags [a,
                // b] with checked [b, c] give merged [a, b, c]. A null GUID list skips the loop.
                ArrayList<String> guids = intent.getStringArrayListExtra("NOTE_GUID_LIST");
                for (int n = 0; guids != null && n < guids.size(); n++) {
                    ArrayList<String> old = intent.getStringArrayListExtra("OLD_TAGS_PREFIX_" + n);
                    // A copy, so adding to merged leaves the intent's list untouched.
                    ArrayList<String> merged = old != null ? new ArrayList<>(old) : new ArrayList<>();
                    for (String tag : tags) {
                        if (!merged.contains(tag)) {
                            merged.add(tag);
                        }
                    }
                    EvernoteService.updateNoteTags(getAccount(), guids.get(n), linkedNotebookGuid,
                            old != null ? old : new ArrayList<>(), merged);
                }
            }
        }
        // RESULT_OK is set whether or not anything was written.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("TAGS", tags));
        finish();
    }
}
