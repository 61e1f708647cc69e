package com.evernote.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obnevio.eldaren.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks a business user for the default business notebook: lists the account's business notebooks,
 * stores the picked one as the default and returns "EXTRA_NB_GUID" and "EXTRA_NB_PERMISSIONS".
 * Leaving without a pick cancels.
 */
public class DefaultBusinessNotebookActivity extends EvernoteFragmentActivity {

    private final List<String> guids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<Integer> permissions = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.notebook_picker_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        try (Cursor c = getAccount().getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid, share_name, permissions FROM remote_notebooks WHERE business_id>0 ORDER BY share_name COLLATE LOCALIZED ASC",
                null)) {
            while (c.moveToNext()) {
                guids.add(c.getString(0));
                names.add(c.getString(1));
                permissions.add(c.getInt(2));
            }
        } catch (IOException e) {
            // The account's database can't be opened: the list stays empty and leaving cancels.
        }
        ListView list = findViewById(R.id.notebook_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        int selected = guids.indexOf(getAccount().getAccountInfo().getDefaultBusinessNotebookGuid());
        if (selected >= 0) {
            list.setItemChecked(selected, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            String guid = guids.get(position);
            getAccount().getAccountInfo().setDefaultBusinessNotebookGuid(guid, true);
            setResult(RESULT_OK, new Intent()
                    .putExtra("EXTRA_NB_GUID", guid)
                    .putExtra("EXTRA_NB_PERMISSIONS", (int) permissions.get(position)));
            finish();
        });
    }
}
