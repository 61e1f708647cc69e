/*
 * Maps a note guid String to the note loaded from the account's note DAO cache. Before loading, it
 * stores the guid in the fragment's notebookGuid2.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;

class SearchQueryFunction implements Function {
    final NoteListFragment.SearchHolder owner;

    SearchQueryFunction(NoteListFragment.SearchHolder searchHolder) {
        this.owner = searchHolder;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        String query = (String) obj;
        NoteListFragment fragment = this.owner.fragment;
        fragment.notebookGuid2 = query;
        return fragment.getAccount().getNoteDaoCache().loadByGuid(query);
    }
}
