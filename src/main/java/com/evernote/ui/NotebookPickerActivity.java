/*
 * Builds one list of notebooks to pick from and answers with the one tapped. Four parallel lists
 * hold a row each per index: guid, label, linked flag and space. They are filled in order with the
 * account's own notebooks, then its linked ones, then the notebooks of the spaces. The list view
 * shows the labels, so a clicked position indexes all four lists. Every query runs in onCreate on
 * the calling thread: the content resolver queries and, for spaces, blockingFirst.
 */
package com.evernote.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evernote.publicinterface.ProviderContract;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

import model.SpaceItem;
import model.TrashEntry;
import velvitra.VelviTraHelper;
import velvitra.VelviTraNotebookHelper;

/**
 * Picks a notebook of the account: its own notebooks, then the linked ones. "EXTRA_SELECTED_NB_GUID"
 * is checked at first. The result carries "EXTRA_NB_GUID", "EXTRA_NB_TITLE", "EXTRA_IS_LINKED_NB"
 * and "EXTRA_IS_BUSINESS_NB". With "EXTRA_SHOW_CO_SPACE" it also lists the notebooks of the spaces stored here
 * (none with "EXTRA_SPACE_DISABLE"; with "EXTRA_ONLY_SHOW_CURRENT_CO_SPACE" only those of space "EXTRA_CURRENT_CO_SPACE_ID",
 * and no other notebook); a pick of one answers "EXTRA_MOVE_TO_SPACE" with "EXTRA_CO_SPACE_ID", "EXTRA_CO_SPACE_NOTEBOOK_ID"
 * and "EXTRA_CO_SPACE_NAME".
 */
public class NotebookPickerActivity extends EvernoteFragmentActivity {

    /**
     * Each add path appends to all four lists at once, so they stay the same length and index i
     * always describes list row i.
     */
    private final List<String> guids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<Boolean> linked = new ArrayList<>();
    private final List<SpaceItem> spaces = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.notebook_picker_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        // Non-null only when the only-current flag is set and the id extra is present; a set flag
        // with no id behaves as if the flag were off.
        String currentSpaceId = getIntent().getBooleanExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", false)
                ? getIntent().getStringExtra("EXTRA_CURRENT_CO_SPACE_ID") : null;
        // When limited to one space, the account's own and linked notebooks are left out.
        if (currentSpaceId == null) {
            load(false);
            load(true);
        }
        if (getIntent().getBooleanExtra("EXTRA_SHOW_CO_SPACE", false) && !getIntent().getBooleanExtra("EXTRA_SPACE_DISABLE", false)) {
            for (SpaceItem space : new VelviTraHelper().querySpaces().blockingFirst()) {
                // With no current space id, every space is kept.
                if (currentSpaceId != null && !currentSpaceId.equals(space.getGuid())) {
                    continue;
                }
                for (Object row : new VelviTraNotebookHelper().queryNotebooks(space.getGuid(), false).blockingFirst()) {
                    guids.add(((TrashEntry) row).getGuid());
                    // The label is built from the entry's getStack value and the space's name.
                    names.add(getString(R.string.notebook_picker_space_notebook, ((TrashEntry) row).getStack(), space.getName()));
                    // Space rows are never linked; their non-null space entry is what marks them.
                    linked.add(false);
                    spaces.add(space);
                }
            }
        }
        ListView list = findViewById(R.id.notebook_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // indexOf gives -1 when the guid is not listed or the extra is absent, and the first match
        // when a guid repeats.
        int selected = guids.indexOf(getIntent().getStringExtra("EXTRA_SELECTED_NB_GUID"));
        if (selected >= 0) {
            list.setItemChecked(selected, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            String guid = guids.get(position);
            // A space row answers with the space extras only, and none of the notebook extras.
            if (spaces.get(position) != null) {
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_MOVE_TO_SPACE", true)
                        .putExtra("EXTRA_CO_SPACE_ID", spaces.get(position).getGuid())
                        .putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", guid)
                        .putExtra("EXTRA_CO_SPACE_NAME", spaces.get(position).getName()));
                finish();
                return;
            }
            boolean isLinked = linked.get(position);
            // The business check runs only for linked notebooks; an own notebook reports false
            // without a lookup.
            setResult(RESULT_OK, new Intent()
                    .putExtra("EXTRA_NB_GUID", guid)
                    .putExtra("EXTRA_NB_TITLE", names.get(position))
                    .putExtra("EXTRA_IS_LINKED_NB", isLinked)
                    .putExtra("EXTRA_IS_BUSINESS_NB", isLinked && getAccount().notebookHelper().isBusinessNotebook(guid)));
            finish();
        });
    }

    /**
     * Linked notebooks take their label from share_name and own ones from name, sorted ascending
     * by that column with localized collation; a null cursor adds nothing.
     */
    private void load(boolean linkedNotebooks) {
        Cursor c = getContentResolver().query(
                linkedNotebooks ? ProviderContract.LinkedNotebooks.CONTENT_URI : ProviderContract.Notebooks.CONTENT_URI,
                new String[]{"guid", linkedNotebooks ? "share_name" : "name"}, null, null,
                (linkedNotebooks ? "share_name" : "name") + " COLLATE LOCALIZED ASC");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                guids.add(c.getString(0));
                names.add(c.getString(1));
                linked.add(linkedNotebooks);
                // A null space marks an account notebook for the click handler.
                spaces.add(null);
            }
        } finally {
            c.close();
        }
    }
}
