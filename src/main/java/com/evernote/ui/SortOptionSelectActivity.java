/*
 * Builds a single-choice list of sort labels and returns the picked sort index to the caller. The
 * loop keeps a parallel list that maps each shown row back to its sort index, leaving out the
 * notebook row when SELECT_IS_FILTER_BY_NOTEBOOK is set. The incoming SELECT_INDEX_EXTRA is mapped
 * to a row to pre-check it, and a tap maps the row back to an index before finishing.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obnevio.eldaren.R;

import java.util.ArrayList;

/**
 * Lets the user pick how a note list is sorted. The row chosen returns as SELECT_INDEX_EXTRA:
 * 0 date updated, 1 date created, 2 title, 3 notebook, 4 note size. The notebook row is left out
 * when the list already shows one notebook (SELECT_IS_FILTER_BY_NOTEBOOK).
 */
public class SortOptionSelectActivity extends EvernoteActivity {

    /**
     * A label's position in this array is the sort index it stands for.
     */
    private static final int[] LABELS = {
            R.string.sort_option_date_updated,
            R.string.sort_option_date_created,
            R.string.sort_option_title,
            R.string.sort_option_notebook,
            R.string.sort_option_note_size
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sort_notes_by);
        Intent intent = getIntent();
        int selected = intent.getIntExtra("SELECT_INDEX_EXTRA", 0);
        boolean byNotebook = intent.getBooleanExtra("SELECT_IS_FILTER_BY_NOTEBOOK", false);

        // Maps each shown row to its sort index: with the notebook row hidden, the rows hold 0, 1,
        // 2 and 4, so tapping row 3 returns 4, note size.
        final ArrayList<Integer> indexes = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < LABELS.length; i++) {
            if (i == 3 && byNotebook) {
                continue;
            }
            indexes.add(i);
            labels.add(getString(LABELS[i]));
        }

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        // If the incoming index has no row, such as 3 while the notebook row is hidden, or any
        // value outside 0 to 4, indexOf gives -1 and no row starts checked.
        int row = indexes.indexOf(selected);
        if (row >= 0) {
            list.setItemChecked(row, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sort index is returned, not the row position, so callers see the same
                // numbers whether or not the notebook row was shown.
                setResult(RESULT_OK, new Intent().putExtra("SELECT_INDEX_EXTRA", indexes.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
