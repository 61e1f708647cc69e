package com.evernote.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

/**
 * Runs the search of a tapped row (a suggestion, a recent or a saved search): its query goes into
 * the search box and is searched, in the linked notebook the screen was opened for if any. A note
 * suggestion opens the note; a tag or notebook suggestion searches as tag:"name" or notebook:"name".
 */
class SearchRowClickListener implements AdapterView.OnItemClickListener {

    private final SearchListFragment fragment;
    private final String linkedNotebook;

    SearchRowClickListener(SearchListFragment fragment, String linkedNotebook) {
        this.fragment = fragment;
        this.linkedNotebook = linkedNotebook;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof String) || TextUtils.isEmpty((String) item)) {
            return;
        }
        String query = (String) item;
        // The suggestions are the list's only section while they are shown.
        int row = position - fragment.listView.getHeaderViewsCount();
        if ("DynamicSearch".equals(fragment.listAdapter.getAdapterKey(row))) {
            if (fragment.searchAdapter.isNote(row)) {
                fragment.startActivity(fragment.getAccount().getHelperSet().getViewNoteIntent(query, true));
                return;
            }
            query = fragment.searchAdapter.getSearch(row);
        }
        search(query);
    }

    /** Searches the query (a tapped row's, or the search box's text) in the note list. */
    void search(String query) {
        fragment.searchActivity.setFilterText(query);
        Bundle params = new Bundle();
        params.putInt("FILTER_BY", fragment.searchActivity.isBusiness() ? 9 : 3);
        params.putString("KEY", query);
        params.putString("NAME", query);
        if (!TextUtils.isEmpty(linkedNotebook)) {
            params.putString("LINKED_NB", linkedNotebook);
        }
        SearchListFragment.searchByTagOrNotebook(fragment, query, params);
    }
}
