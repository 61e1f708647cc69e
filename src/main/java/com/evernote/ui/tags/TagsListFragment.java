/*
 * Loads guid and name of every tag on a new background thread, sorted by name ignoring case. It
 * then swaps the result into tagItems from a runnable posted to mHandler; the adapter reads that
 * same list. A content observer on the tags URI lives from onCreate to onDestroy, and
 * lifecycleState and pendingRefresh let a reload wait until resume. The selected tag's guid
 * survives recreation and is scrolled to once a load finds it. Row taps open a note list filtered
 * by the tag; addShortcut and removeShortcut start shortcut tasks for the current account.
 */
package com.evernote.ui.tags;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evernote.Evernote;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.shortcuts.ShortcutDeletionTask;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's tags by name; a tap opens the notes with that tag. The list reloads when the tags
 * change, at once while the fragment is resumed, else when it is next resumed.
 */
public class TagsListFragment extends EvernoteFragment {

    /** Holds the fragment for work posted to run later, when the fragment may have lost its view. */
    public static class Host {
        final TagsListFragment fragment;

        Host(TagsListFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Bundle key under which the selected tag's guid is saved.
     */
    private static final String SI_SELECTED_TAG = "SI_SELECTED_TAG";

    /**
     * Null until onCreateView runs.
     */
    ListView listView;
    /** 1 while resumed, 0 otherwise. */
    int lifecycleState;
    /**
     * When true, the next onResume clears it and reloads once.
     */
    boolean pendingRefresh;

    /**
     * One Host for the fragment's whole life, passed to the selection runnables posted to
     * mHandler.
     */
    private final Host host = new Host(this);
    private TagsContentObserver observer;
    /**
     * Same list object the adapter holds, so it is only cleared and refilled, never replaced.
     */
    private final List<TagListAdapter.TagListItem> tagItems = new ArrayList<>();
    private TagListAdapter adapter;
    private String selectedTag;

    /** The fragment of the tags screen; [args] carry the account. */
    public static TagsListFragment newInstance(Bundle args) {
        TagsListFragment fragment = new TagsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer gets mHandler. Registering with notifyForDescendants true makes changes to
        // URIs below the tags URI count as well.
        observer = new TagsContentObserver(this, mHandler);
        Evernote.getAppContext().getContentResolver()
                .registerContentObserver(ProviderContract.Tags.CONTENT_URI, true, observer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tags_list, container, false);
        listView = view.findViewById(R.id.tags_list);
        adapter = new TagListAdapter(this, inflater.getContext(), tagItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                openTag(position);
            }
        });
        // On recreation tagItems starts empty, so the posted selection usually finds no row. It
        // still records selectedTag, and the refresh below scrolls to it once the load completes.
        if (savedInstanceState != null && savedInstanceState.getString(SI_SELECTED_TAG) != null) {
            mHandler.post(new TagSelectRunnable(host, savedInstanceState.getString(SI_SELECTED_TAG)));
        }
        refresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleState = 1;
        if (pendingRefresh) {
            pendingRefresh = false;
            refresh();
        }
    }

    @Override
    public void onPause() {
        lifecycleState = 0;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when no tag was opened or selected; onCreateView then restores nothing.
        outState.putString(SI_SELECTED_TAG, selectedTag);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so no change notice reaches a destroyed
        // fragment.
        Evernote.getAppContext().getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    /** Reloads the tags off the main thread and shows them, keeping the selected tag in view. */
    void refresh() {
        // Each call starts its own thread; when calls overlap, the result posted last is what the
        // list shows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<TagListAdapter.TagListItem> items = new ArrayList<>();
                Cursor c = Evernote.getAppContext().getContentResolver().query(ProviderContract.Tags.CONTENT_URI,
                        new String[]{"guid", "name"}, null, null, "name COLLATE NOCASE");
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            items.add(new TagListAdapter.TagListItem(c.getString(0), c.getString(1)));
                        }
                    } finally {
                        // Closed in finally, so the cursor is released even if reading a row
                        // throws.
                        c.close();
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clear and addAll keep the object the adapter was built over.
                        tagItems.clear();
                        tagItems.addAll(items);
                        // Null before onCreateView; the items are still kept, and the adapter
                        // built there over this list shows them.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Example: if selectedTag is the guid of the third tag by name, position
                        // is 2 and a scroll to row 2 is posted.
                        int position = positionOf(selectedTag);
                        if (position >= 0) {
                            mHandler.post(new SafeListSelectionRunnable(host, position));
                        }
                    }
                });
            }
        }).start();
    }

    /** Scrolls to the tag with guid [tag], if the list holds it. */
    void selectTag(String tag) {
        // Stored even when the list doesn't hold the tag yet, so the next refresh can scroll to
        // it.
        selectedTag = tag;
        int position = positionOf(tag);
        // listView is null before onCreateView, and then only selectedTag is recorded.
        if (position >= 0 && listView != null) {
            listView.post(new ListSelectionRunnable(this, position));
        }
    }

    /** The row of the tag with guid [tag], or -1 when the list doesn't hold it. */
    private int positionOf(String tag) {
        for (int i = 0; i < tagItems.size(); i++) {
            // TextUtils.equals compares by content and treats two nulls as equal.
            if (TextUtils.equals(tagItems.get(i).guid, tag)) {
                return i;
            }
        }
        return -1;
    }

    private void openTag(int position) {
        // Indexes tagItems by the clicked row's position, so it relies on the list view showing
        // the current tagItems.
        selectedTag = tagItems.get(position).guid;
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTELIST");
        // Filter extras: FILTER_BY 1 with KEY as the tag guid, the same ones the tag search puts
        // in its parameters.
        intent.putExtra("FILTER_BY", 1);
        intent.putExtra("KEY", selectedTag);
        intent.putExtra("NAME", tagItems.get(position).name);
        // The account goes into the intent so the note list opens for the same account as this
        // fragment.
        ServiceLocator.accountManager().putAccountInIntent(intent, getAccount());
        startActivity(intent);
    }

    /** Makes the tag a shortcut of the account. */
    void addShortcut(TagListAdapter.TagListItem item) {
        // Started with execute, given the fragment's activity, its account and the tag guid under
        // the TAG shortcut type.
        new ShortcutAdditionTask(mActivity, getAccount(), ShortcutType.TAG, item.guid, null, false, null).execute();
    }

    /** Drops the tag's shortcut. */
    void removeShortcut(TagListAdapter.TagListItem item) {
        // Same inputs as addShortcut, so both act on the cache key the adapter checks for the
        // tint.
        new ShortcutDeletionTask(mActivity, getAccount(), ShortcutType.TAG, item.guid, null, null, null).execute();
    }
}
