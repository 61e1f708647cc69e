/*
 * Fills a simple list with the names of linked notebooks read from the provider, sorted by share
 * name. The query runs on a separate thread, and the result is copied into the adapter's lists on
 * the UI thread. A tap on a row uses that row's position to look up the notebook's guid and name,
 * then starts the note list for it together with the current account.
 */
package com.evernote.messaging.notesoverview;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What others shared with the user: the linked notebooks by their share name; a tap opens the
 * notebook's notes.
 */
public class SharedWithMeActivity extends EvernoteActivity {

    /**
     * guids and names are parallel: index i in both refers to the same notebook, and the adapter
     * shows names.
     */
    private final List<String> guids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_with_me);
        ListView list = findViewById(R.id.shared_with_me_list);
        // The adapter wraps the names list itself, so the rows change whenever that list is
        // refilled and notifyDataSetChanged is called.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNotebook(position);
            }
        });
        // The provider query is kept off the main thread on a plain thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
    }

    private void load() {
        final List<String> loadedGuids = new ArrayList<>();
        final List<String> loadedNames = new ArrayList<>();
        // The sort ignores case, so a notebook shared as "alpha" is listed before one shared as
        // "Beta".
        Cursor c = getContentResolver().query(ProviderContract.LinkedNotebooks.CONTENT_URI,
                new String[]{"guid", "share_name"}, null, null, "share_name COLLATE NOCASE");
        // A null cursor leaves both lists empty, which clears the list on screen.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    loadedGuids.add(c.getString(0));
                    loadedNames.add(c.getString(1));
                }
            } finally {
                c.close();
            }
        }
        // Both lists are replaced on the UI thread, where the adapter reads them, and in the same
        // order, so their indices stay matched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                guids.clear();
                guids.addAll(loadedGuids);
                names.clear();
                names.addAll(loadedNames);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The position indexes guids and names directly, because the rows are drawn from names in the
     * same order.
     */
    private void openNotebook(int position) {
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTELIST");
        intent.putExtra("FILTER_BY", 2);
        intent.putExtra("KEY", guids.get(position));
        intent.putExtra("NAME", names.get(position));
        // The notebook's guid is sent both as the KEY and as the linked notebook extra.
        intent.putExtra("LINKED_NB", guids.get(position));
        ServiceLocator.accountManager().putAccountInIntent(intent, getAccount());
        startActivity(intent);
    }
}
